package com.privoto.analytics.model.userpending

import com.google.gson.annotations.SerializedName

// One page of pending follow requests; next_max_id is the next page's cursor.
class UserPending(
    val status: String,
    val users: List<User>,
    @SerializedName("next_max_id") val nextMaxId: String?
)

class User(
    val pk: Long,
    val username: String,
    @SerializedName("full_name") val fullName: String?,
    @SerializedName("profile_pic_url") val profilePicUrl: String
)

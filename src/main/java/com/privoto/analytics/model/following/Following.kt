package com.privoto.analytics.model.following

import com.google.gson.annotations.SerializedName

// The accounts a user follows, in one response.
class Following(val status: String, val users: List<User>)

class User(
    val pk: Long,
    val username: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("profile_pic_url") val profilePicUrl: String
)

package com.privoto.analytics.model.viewer

import com.google.gson.annotations.SerializedName

// The accounts that viewed one story item.
class ViewerDetail(val users: List<User>)

class User(
    val pk: Long,
    val username: String,
    @SerializedName("full_name") val fullName: String,
    @SerializedName("profile_pic_url") val profilePicUrl: String
)

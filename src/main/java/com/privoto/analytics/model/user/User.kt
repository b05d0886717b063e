/*
 * Gson model of one profile response. In UserX the counts, flags and full name are nullable, so
 * readers must supply their own defaults.
 */
package com.privoto.analytics.model.user

import com.google.gson.annotations.SerializedName

// One user's profile.
class User(val status: String, val user: UserX)

class UserX(
    val pk: Long,
    val username: String,
    @SerializedName("full_name") val fullName: String?,
    @SerializedName("profile_pic_url") val profilePicUrl: String,
    @SerializedName("follower_count") val followerCount: Int?,
    @SerializedName("following_count") val followingCount: Int?,
    @SerializedName("is_private") val isPrivate: Boolean?,
    @SerializedName("is_verified") val isVerified: Boolean?
)

/*
 * Immutable account profile with follower and following counts and three viewer flags; equality
 * compares every field.
 */
package com.privoto.analytics.model

data class DetailUser(
        val id: Long,
        val userName: String,
        val fullName: String,
        val profilePicUrl: String,
        val followerCount: Int,
        val followingCount: Int,
        val isPrivate: Boolean,
        val followedByViewer: Boolean,
        val requestedByViewer: Boolean)

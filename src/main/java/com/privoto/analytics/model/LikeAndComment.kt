/*
 * Immutable per-account like and comment counts plus a separately passed totalCount.
 */
package com.privoto.analytics.model

data class LikeAndComment(
        val id: Long,
        val userName: String,
        val profilePicUrl: String,
        val countLike: Int,
        val countComment: Int,
        val totalCount: Int
)

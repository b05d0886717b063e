package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A video of a post (or of one of its sidecar children), filed under the post's id.
 */
@Entity
class Video(
    var displayUrl: String?,
    var videoUrl: String?,
    var videoViewCount: Int,
    var idMedia: String?
) {
    @PrimaryKey(autoGenerate = true) var uid: Long? = null
}

package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One post of the account; takenAt is in epoch seconds, the time the range queries compare.
 */
@Entity
class Media(
    @PrimaryKey var id: String,
    var code: String?,
    var takenAt: Long?,
    var caption: String?,
    var displayUrl: String?,
    var videoUrl: String?,
    var countComment: Int?,
    var countLike: Int?,
    var isVideo: Boolean,
    var videoViewCount: Int?,
    var isSidecar: Boolean
)

package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * One item of the account's current story; takenAt is in epoch seconds, mediaType 2 is a video.
 */
@Entity
class Story24h(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var takenAt: Long? = null,
    var mediaType: Int? = null,
    var urlThumb: String? = null,
    var url: String? = null,
    var code: String? = null,
    var totalViewCount: Int = 0
) : Serializable

package com.privoto.analytics.model

/**
 * A video row joined with its post's time and code (a query result, not a table).
 */
class VideoAndTime(
    var idMedia: String?,
    var displayUrl: String?,
    var videoUrl: String?,
    var videoViewCount: Int,
    var takenAt: Long?,
    var code: String?
)

/*
 * Gson model of a user's story reel. reel is nullable, and each Item gives the item's time, media
 * type, code, image candidates, video versions and total viewer count.
 */
package com.privoto.analytics.model.story24h

import com.google.gson.annotations.SerializedName

// A user's story reel of the last 24 hours.
class Story24h(val status: String, val reel: Reel?)

class Reel(val items: List<Item>)

class Item(
    val pk: Long,
    @SerializedName("taken_at") val takenAt: Long,
    @SerializedName("media_type") val mediaType: Int,
    val code: String,
    @SerializedName("image_versions2") val imageVersions2: ImageVersions2,
    @SerializedName("video_versions") val videoVersions: List<Candidate>,
    @SerializedName("total_viewer_count") val totalViewerCount: Int
)

class ImageVersions2(val candidates: List<Candidate>)

class Candidate(val url: String)

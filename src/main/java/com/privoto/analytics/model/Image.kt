/*
 * Room entity pairing a display URL with a media id; the Int key is generated because both
 * constructors leave it null.
 */
package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Image {
    @PrimaryKey(autoGenerate = true) var id: Int? = null
    var idMedia: String? = null
    var displayUrl: String? = null

    constructor() {}
    constructor(displayUrl: String, idMedia: String) {
        this.displayUrl = displayUrl
        this.idMedia = idMedia
    }
}

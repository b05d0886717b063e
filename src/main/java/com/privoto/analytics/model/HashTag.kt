/*
 * Room entity for a tag name linked to a media item by idMedia; count starts at zero and myId
 * stays null after construction.
 */
package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class HashTag {
    var idMedia: String? = null
    var name: String? = null
    var count: Int = 0
    var myId: Long? = null
    @PrimaryKey(autoGenerate = true) var uid: Long? = null

    constructor() {}
    constructor(name: String, idMedia: String) {
        this.name = name
        this.idMedia = idMedia
    }
}

/*
 * Room entity storing only an id and myId; the id constructor sets the primary key directly.
 */
package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Liked {
    @PrimaryKey(autoGenerate = true) var id: Long? = null
    var myId: Long? = null

    constructor() {}

    constructor(id: Long) {
        this.id = id
    }
}

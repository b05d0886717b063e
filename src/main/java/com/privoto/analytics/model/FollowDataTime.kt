/*
 * Room entity storing a count (numberFollow) tagged with a time and a typeFollow code; all three
 * are nullable, and Room generates uid on insert.
 */
package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class FollowDataTime {

    var time: Int? = null
    var numberFollow: Int? = null
    var typeFollow: Int? = null
    @PrimaryKey(autoGenerate = true) var uid: Long? = null

    constructor() {}

    constructor(time: Int?, numberFollow: Int?, typeFollow: Int?) {
        this.time = time
        this.numberFollow = numberFollow
        this.typeFollow = typeFollow
    }
}

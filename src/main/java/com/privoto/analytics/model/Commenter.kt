/*
 * Room entity holding one account tied to a media item by idMedia; uid is the generated key, so
 * the same id may repeat across rows.
 */
package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Commenter {
    var idMedia: String? = null
    var id: Long? = null
    var userName: String? = null
    var profilePicUrl: String? = null
    /**
     * The constructor leaves these counters at zero.
     */
    var countLike: Int = 0
    var countComment: Int = 0
    var myId: Long? = null
    @PrimaryKey(autoGenerate = true) var uid: Long? = null

    constructor() {}
    constructor(id: Long, userName: String, profilePicUrl: String, idMedia: String) {
        this.id = id
        this.userName = userName
        this.profilePicUrl = profilePicUrl
        this.idMedia = idMedia
    }
}

/*
 * Room entity for one account row with the same columns as Follower, stored in its own table; the
 * constructor sets all fields but myId.
 */
package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Following {

    var myId: Long? = null
    /**
     * A non-null id from the constructor is inserted as the key; Room fills in a key only when it
     * is null.
     */
    @PrimaryKey(autoGenerate = true) var id: Long? = null
    var username: String? = null
    var fullName: String? = null
    var profilePicUrl: String? = null
    var followedByViewer: Boolean? = null
    var requestedByViewer: Boolean? = null
    var isLoad: Boolean? = null

    constructor()

    constructor(
            id: Long?,
            username: String?,
            fullName: String?,
            profilePicUrl: String?,
            followedByViewer: Boolean?,
            requestedByViewer: Boolean?,
            isLoad: Boolean?
    ) {
        this.id = id
        this.username = username
        this.fullName = fullName
        this.profilePicUrl = profilePicUrl
        this.followedByViewer = followedByViewer
        this.requestedByViewer = requestedByViewer
        this.isLoad = isLoad
    }
}

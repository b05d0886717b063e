/*
 * Room entity for one account row; it adds myId and isLoad to the fields of FollowerCache, and the
 * constructor leaves myId null.
 */
package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Follower {

    var myId: Long? = null
    /**
     * Room generates a key only when id is null; a non-null id from the constructor is stored as
     * given, so inserting the same id twice hits the insert's primary-key conflict rule.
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

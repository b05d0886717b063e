/*
 * Room entity like Follower with an extra isNew flag, kept in a separate table; the constructor
 * sets every field but myId, which stays null until assigned.
 */
package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class GainFollower {

    var myId: Long? = null
    /**
     * Room generates this key only for a null id, so ids passed to the constructor must be unique
     * within this table.
     */
    @PrimaryKey(autoGenerate = true) var id: Long? = null
    var username: String? = null
    var fullName: String? = null
    var profilePicUrl: String? = null
    var followedByViewer: Boolean? = null
    var requestedByViewer: Boolean? = null
    var isLoad: Boolean? = null
    var isNew: Boolean? = null

    constructor()

    constructor(
            id: Long?,
            username: String?,
            fullName: String?,
            profilePicUrl: String?,
            followedByViewer: Boolean?,
            requestedByViewer: Boolean?,
            isLoad: Boolean?,
            isNew: Boolean?
    ) {
        this.id = id
        this.username = username
        this.fullName = fullName
        this.profilePicUrl = profilePicUrl
        this.followedByViewer = followedByViewer
        this.requestedByViewer = requestedByViewer
        this.isLoad = isLoad
        this.isNew = isNew
    }
}

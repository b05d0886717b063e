/*
 * Room entity for an account row like Follower plus an isAccept flag; its constructor sets every
 * field except myId.
 */
package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class FollowerPending {

    var myId: Long? = null
    /**
     * Only a null id makes Room generate a key; a caller-supplied id becomes the primary key, so
     * two rows with one id conflict on insert.
     */
    @PrimaryKey(autoGenerate = true) var id: Long? = null
    var username: String? = null
    var fullName: String? = null
    var profilePicUrl: String? = null
    var followedByViewer: Boolean? = null
    var requestedByViewer: Boolean? = null
    var isLoad: Boolean? = null
    /**
     * Nullable, so unset differs from false.
     */
    var isAccept: Boolean? = null

    constructor()

    constructor(
            id: Long?,
            username: String?,
            fullName: String?,
            profilePicUrl: String?,
            followedByViewer: Boolean?,
            requestedByViewer: Boolean?,
            isLoad: Boolean?,
            isAccept: Boolean?
    ) {
        this.id = id
        this.username = username
        this.fullName = fullName
        this.profilePicUrl = profilePicUrl
        this.followedByViewer = followedByViewer
        this.requestedByViewer = requestedByViewer
        this.isLoad = isLoad
        this.isAccept = isAccept
    }
}

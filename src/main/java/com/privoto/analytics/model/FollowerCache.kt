/*
 * Room entity with the same account fields as Follower minus myId and isLoad, so its rows are not
 * tied to any myId value.
 */
package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class FollowerCache {

    /**
     * Null lets Room generate the key on insert; the constructor's id, when not null, is kept as
     * the key.
     */
    @PrimaryKey(autoGenerate = true) var id: Long? = null
    var username: String? = null
    var fullName: String? = null
    var profilePicUrl: String? = null
    var followedByViewer: Boolean? = null
    var requestedByViewer: Boolean? = null

    constructor()

    constructor(
            id: Long?,
            username: String?,
            fullName: String?,
            profilePicUrl: String?,
            followedByViewer: Boolean?,
            requestedByViewer: Boolean?
    ) {
        this.id = id
        this.username = username
        this.fullName = fullName
        this.profilePicUrl = profilePicUrl
        this.followedByViewer = followedByViewer
        this.requestedByViewer = requestedByViewer
    }
}

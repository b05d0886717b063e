package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user the account stopped following: the Follower fields and the "new" mark, as LostFollower.
 */
@Entity
class YouUnFollowed(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var username: String? = null,
    var fullName: String? = null,
    var profilePicUrl: String? = null,
    var followedByViewer: Boolean? = null,
    var requestedByViewer: Boolean? = null,
    var isNew: Boolean? = null
) {
    /** Busy only while an action runs on the row. */
    var isLoad: Boolean? = false
}

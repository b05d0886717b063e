package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user the account stopped following; the same fields as Follower.
 */
@Entity
class YouUnFollowed(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var username: String? = null,
    var fullName: String? = null,
    var profilePicUrl: String? = null,
    var followedByViewer: Boolean? = null,
    var requestedByViewer: Boolean? = null,
    var isLoad: Boolean? = null
)

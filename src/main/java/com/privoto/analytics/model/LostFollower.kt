package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A follower who left; the same fields as GainFollower.
 */
@Entity
class LostFollower(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var username: String? = null,
    var fullName: String? = null,
    var profilePicUrl: String? = null,
    var followedByViewer: Boolean? = null,
    var requestedByViewer: Boolean? = null,
    var isLoad: Boolean? = null,
    var isNew: Boolean? = null
)

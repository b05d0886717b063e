package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user tagged on one post. countTag is filled by the grouped queries (tags per user).
 */
@Entity
class UserTag(
    var id: Long?,
    var username: String?,
    var fullName: String?,
    var profilePicUrl: String?,
    var idMedia: String?
) {
    var countTag: Int = 0
    @PrimaryKey(autoGenerate = true) var uid: Long? = null
}

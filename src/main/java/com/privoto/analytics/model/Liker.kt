package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One like on one post. countLike is filled by the grouped queries (likes per user).
 */
@Entity
class Liker(
    var id: Long?,
    var userName: String?,
    var profilePicUrl: String?,
    var idMedia: String?
) {
    var countLike: Int = 0
    @PrimaryKey(autoGenerate = true) var uid: Long? = null
}

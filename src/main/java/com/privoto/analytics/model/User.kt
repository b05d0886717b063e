package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A signed-in account (UserRoomDB). postCount..viewCount hold the changes that UserDao.updateUserCounts
 * stores with followerCount and followingCount.
 */
@Entity
class User(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var username: String? = null,
    var fullName: String? = null,
    var profilePicUrl: String? = null,
    var followerCount: Int = 0,
    var followingCount: Int = 0,
    var cookie: String? = null,
    var isPrivate: Boolean = false,
    var isVerified: Boolean = false
) {
    var postCount: Int = 0
    var likeCount: Int = 0
    var commentCount: Int = 0
    var viewCount: Int = 0
}

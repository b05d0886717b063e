package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A lost follower whose profile can no longer be read (it blocked the account).
 */
@Entity
class UserBlockMe(
    @PrimaryKey var id: String,
    var username: String?,
    var fullName: String?,
    var profilePicUrl: String?,
    var isNew: Boolean?
)

package com.privoto.analytics.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A story viewer; count is the number of the account's stories this user has seen.
 */
@Entity
class Viewer(
    @PrimaryKey(autoGenerate = true) var id: Long?,
    var username: String?,
    var fullName: String?,
    var profilePicUrl: String?,
    var count: Int
)

/*
 * Declares the Room database of one account's follow changes between syncs: cached followers,
 * gained and lost followers, users that blocked the account, users it unfollowed, and
 * FollowDataTime rows. The companion routes every call through one AccountDatabase holder. The
 * file in use is therefore always dynamics_<username>.db of the account last opened, and open,
 * destroyInstance and clearDatabase all act on that one instance.
 */
package com.privoto.analytics.database

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import com.privoto.analytics.model.FollowDataTime
import com.privoto.analytics.model.FollowerCache
import com.privoto.analytics.model.GainFollower
import com.privoto.analytics.model.LostFollower
import com.privoto.analytics.model.UserBlockMe
import com.privoto.analytics.model.YouUnFollowed
import unnamed.DynamicsDao
import unnamed.DynamicsHistoryDao
import unnamed.FollowerCacheDao
import unnamed.GainFollowerDao
import unnamed.LostFollowerDao
import unnamed.UserBlockMeDao
import unnamed.YouUnFollowedDao

/**
 * The current account's changes between syncs (a file per username).
 */
@Database(
    entities = [FollowerCache::class, GainFollower::class, LostFollower::class, UserBlockMe::class,
        YouUnFollowed::class, FollowDataTime::class],
    version = 1, exportSchema = false
)
abstract class DynamicsRoomDB : RoomDatabase() {
    abstract fun followerCacheDao(): FollowerCacheDao
    abstract fun gainFollowerDao(): GainFollowerDao
    abstract fun lostFollowerDao(): LostFollowerDao
    abstract fun mUserBlockMe(): UserBlockMeDao
    abstract fun mYouUnFollowedDao(): YouUnFollowedDao
    abstract fun dynamicsDao(): DynamicsDao
    abstract fun dynamicsHistoryDao(): DynamicsHistoryDao

    companion object {
        /**
         * This holder is shared by all four companion functions. Its prefix forms the file name:
         * the username u1 gives dynamics_u1.db.
         */
        private val current = AccountDatabase(DynamicsRoomDB::class.java, "dynamics")

        /**
         * If nothing is open yet, this opens the account stored under username_user_current in
         * Hawk.
         */
        fun getInstance(context: Context): DynamicsRoomDB = current.get(context)

        /** Opens the given account's database in place of the current one. */
        fun open(context: Context, username: String?): DynamicsRoomDB = current.open(context, username)

        /**
         * Closes the file and drops the instance. The next getInstance reopens the current
         * account's file.
         */
        fun destroyInstance() = current.close()

        /**
         * Empties every table of the open file but keeps it open. With no open instance it does
         * nothing.
         */
        fun clearDatabase() = current.clear()
    }
}

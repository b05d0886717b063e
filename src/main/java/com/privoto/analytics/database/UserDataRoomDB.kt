/*
 * Declares the Room database of one account's synced data: followers, following, pending requests,
 * posts with their videos and images, likers, commenters, tagged users, hashtags, liked owners,
 * stories and story viewers. As in DynamicsRoomDB, the companion routes each call through one
 * AccountDatabase holder, so the file in use is user_data_<username>.db of the account last
 * opened. open closes the previous file before building the new one.
 */
package com.privoto.analytics.database

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import com.privoto.analytics.model.Commenter
import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.FollowerPending
import com.privoto.analytics.model.Following
import com.privoto.analytics.model.HashTag
import com.privoto.analytics.model.Image
import com.privoto.analytics.model.Liked
import com.privoto.analytics.model.Liker
import com.privoto.analytics.model.Media
import com.privoto.analytics.model.Story24h
import com.privoto.analytics.model.UserTag
import com.privoto.analytics.model.Video
import com.privoto.analytics.model.Viewer
import unnamed.CommenterDao
import unnamed.FollowerDao
import unnamed.FollowerPendingDao
import unnamed.FollowingDao
import unnamed.HashTagDao
import unnamed.ImageDao
import unnamed.LikedDao
import unnamed.LikerDao
import unnamed.MediaDao
import unnamed.Story24hDao
import unnamed.UserTagDao
import unnamed.VideoDao
import unnamed.ViewerDao

/**
 * The current account's synced data (a file per username).
 */
@Database(
    entities = [Follower::class, Following::class, FollowerPending::class, Media::class, Video::class,
        Image::class, Liker::class, Commenter::class, UserTag::class, HashTag::class, Liked::class,
        Story24h::class, Viewer::class],
    version = 1, exportSchema = false
)
abstract class UserDataRoomDB : RoomDatabase() {
    abstract fun mFollowerDao(): FollowerDao
    abstract fun mFollowingDao(): FollowingDao
    abstract fun followerPendingDao(): FollowerPendingDao
    abstract fun mediaDao(): MediaDao
    abstract fun videoDao(): VideoDao
    abstract fun imageDao(): ImageDao
    abstract fun mLikerDao(): LikerDao
    abstract fun commenterDao(): CommenterDao
    abstract fun userTagDao(): UserTagDao
    abstract fun hashTagDao(): HashTagDao
    abstract fun likedDao(): LikedDao
    abstract fun storyDao(): Story24hDao
    abstract fun mViewerDao(): ViewerDao

    companion object {
        /**
         * This holder is separate from DynamicsRoomDB's. Opening an account here does not switch
         * the other database, so a change of account must open each one.
         */
        private val current = AccountDatabase(UserDataRoomDB::class.java, "user_data")

        /**
         * Returns the open instance, or opens the account stored in Hawk under
         * username_user_current.
         */
        fun getInstance(context: Context): UserDataRoomDB = current.get(context)

        /** Opens the given account's database in place of the current one. */
        fun open(context: Context, username: String?): UserDataRoomDB = current.open(context, username)

        /**
         * After this, the next getInstance builds a new instance for whichever account is then
         * stored.
         */
        fun destroyInstance() = current.close()

        /**
         * Clears the rows of all thirteen tables while the file stays open.
         */
        fun clearDatabase() = current.clear()
    }
}

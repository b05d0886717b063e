package com.privoto.analytics.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.privoto.analytics.model.User
import unnamed.UserDao

/**
 * The signed-in accounts, shared by all of them.
 */
@Database(entities = [User::class], version = 1, exportSchema = false)
abstract class UserRoomDB : RoomDatabase() {
    abstract fun userDao(): UserDao

    companion object {
        @Volatile
        private var instance: UserRoomDB? = null

        @Synchronized
        fun getInstance(context: Context): UserRoomDB = instance
            ?: Room.databaseBuilder(context.applicationContext, UserRoomDB::class.java, "user.db")
                // The logout walk reads the accounts on the main thread.
                .allowMainThreadQueries()
                .build()
                .also { instance = it }
    }
}

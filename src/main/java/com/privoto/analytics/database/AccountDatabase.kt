package com.privoto.analytics.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.orhanobut.hawk.Hawk

/**
 * The open instance of one per-account database: one file per username, opened at login for the
 * account stored under "username_user_current", closed on swap and logout.
 */
class AccountDatabase<T : RoomDatabase>(private val type: Class<T>, private val prefix: String) {
    @Volatile
    private var instance: T? = null

    @Synchronized
    fun get(context: Context): T = instance ?: open(context, Hawk.get("username_user_current", ""))

    @Synchronized
    fun open(context: Context, username: String?): T {
        close()
        return Room.databaseBuilder(context.applicationContext, type, "${prefix}_$username.db")
            // Several callers query on the main thread (Dispatchers.Main launches).
            .allowMainThreadQueries()
            .build()
            .also { instance = it }
    }

    @Synchronized
    fun close() {
        instance?.close()
        instance = null
    }

    fun clear() {
        instance?.clearAllTables()
    }
}

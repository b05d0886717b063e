package com.privoto.analytics.lists

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.RecyclerView
import com.privoto.analytics.R
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.FollowersViewModel
import java.time.Duration

/** Opens a fresh account's databases, runs database work off the main thread, and waits on the UI. */
object ListsTestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun openAccount(name: String) {
        UserDataRoomDB.open(app, name)
        DynamicsRoomDB.open(app, name)
        io { UserDataRoomDB.getInstance(app).clearAllTables(); DynamicsRoomDB.getInstance(app).clearAllTables() }
    }

    /** The row with this id in a table of the current account, column -> value (null: no row). */
    fun row(table: String, id: Long): Map<String, String?>? = io {
        val db = if (table in setOf("Following", "Follower", "FollowerPending")) UserDataRoomDB.getInstance(app) else DynamicsRoomDB.getInstance(app)
        db.query("SELECT * FROM $table WHERE id = ?", arrayOf(id)).use { c ->
            if (!c.moveToFirst()) null else c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) }
        }
    }

    fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Lets the main looper, the database and the API threads run until [done] holds. */
    fun waitUntil(what: String, done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out: $what", done())
    }

    /** The row action handler MainActivity holds; clear the store after the test. */
    fun followersViewModel(store: ViewModelStore): FollowersViewModel =
        ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(app)).get(FollowersViewModel::class.java)

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.list() = findViewById<RecyclerView>(R.id.rclUser)

    fun rowOf(list: RecyclerView, position: Int): View = list.run {
        measure(0, 0); layout(0, 0, 1080, 4000)
        findViewHolderForAdapterPosition(position)!!.itemView
    }
}

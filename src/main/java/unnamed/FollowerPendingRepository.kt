/*
 * Bulk-inserts FollowerPending rows, replacing any with a clashing key, or clears the table,
 * through the FollowerPendingDao it takes from UserDataRoomDB; both calls run on the caller's
 * thread.
 */
package unnamed

import android.app.Application

import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.FollowerPending

class FollowerPendingRepository(application: Application) {
    private val dao: FollowerPendingDao

    fun insertFollowerPending(list: List<FollowerPending>) {
        dao.insertPending(list)
    }

    fun clearFollowerPending() {
        dao.deleteAll()
    }

    init {
        val db: UserDataRoomDB = UserDataRoomDB.Companion.getInstance(application)
        dao = db.followerPendingDao()
    }
}

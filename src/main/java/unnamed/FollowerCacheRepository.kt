/*
 * Reads, bulk-inserts and clears FollowerCache rows through a DAO taken from DynamicsRoomDB at
 * construction. followerCache calls the DAO on every read and keeps no copy of the list.
 */
package unnamed

import android.app.Application

import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.model.FollowerCache

class FollowerCacheRepository(application: Application) {
    val followerCache: List<FollowerCache>?
        get() = dao.all

    fun insertFollowerCache(list: List<FollowerCache>) {
        dao.insertAll(list)
    }

    fun clearFollowerCache() {
        dao.deleteAll()
    }

    private val dao: FollowerCacheDao

    init {
        val db: DynamicsRoomDB = DynamicsRoomDB.Companion.getInstance(application)
        dao = db.followerCacheDao()
    }
}

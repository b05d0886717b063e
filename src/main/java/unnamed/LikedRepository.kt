/*
 * Forwards bulk Liked inserts and table clears to the LikedDao from UserDataRoomDB, running both
 * on the caller's thread.
 */
package unnamed

import android.app.Application

import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Liked

class LikedRepository(application: Application) {
    private val dao: LikedDao

    fun insertLiked(list: List<Liked>) {
        dao.insertLiked(list)
    }

    fun clearLiked() {
        dao.deleteAll()
    }

    init {
        val db: UserDataRoomDB = UserDataRoomDB.Companion.getInstance(application)
        dao = db.likedDao()
    }
}

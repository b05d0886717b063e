/*
 * Forwards bulk Liker inserts, which replace clashing rows, and table clears to the LikerDao from
 * UserDataRoomDB on the caller's thread.
 */
package unnamed

import android.app.Application

import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Liker

class LikerRepository(application: Application) {
    private val dao: LikerDao

    fun insertLikers(list: List<Liker>) {
        dao.insertLikers(list)
    }

    fun clearLikers() {
        dao.deleteAll()
    }

    init {
        val db: UserDataRoomDB = UserDataRoomDB.Companion.getInstance(application)
        dao = db.mLikerDao()
    }
}

/*
 * Gives callers two writes on the Commenter table, bulk insert and delete-all, through a DAO it
 * fetches once from UserDataRoomDB when the repository is constructed.
 */
package unnamed

import android.app.Application

import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Commenter

class CommenterRepository(application: Application) {
    private val dao: CommenterDao

    fun insertCommenters(list: List<Commenter>) {
        dao.insertAll(list)
    }

    fun clearCommenters() {
        dao.deleteAll()
    }

    init {
        val db: UserDataRoomDB = UserDataRoomDB.Companion.getInstance(application)
        dao = db.commenterDao()
    }
}

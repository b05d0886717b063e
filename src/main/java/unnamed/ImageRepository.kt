/*
 * Forwards bulk Image inserts and table clears to the ImageDao taken from UserDataRoomDB; both run
 * synchronously on the caller's thread.
 */
package unnamed

import android.app.Application

import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Image

class ImageRepository(application: Application) {
    private val dao: ImageDao

    fun insertImages(list: List<Image>) {
        dao.insertImages(list)
    }

    fun clearImages() {
        dao.deleteAll()
    }

    init {
        val db: UserDataRoomDB = UserDataRoomDB.Companion.getInstance(application)
        dao = db.imageDao()
    }
}

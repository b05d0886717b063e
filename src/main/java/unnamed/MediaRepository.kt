/*
 * Wraps the media DAO from the shared UserDataRoomDB instance. Each count, the bulk insert and the
 * delete-all go straight to the DAO, with no threading, caching or checks added here, so callers
 * get exactly what the DAO returns.
 */
package unnamed

import android.app.Application
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Media

class MediaRepository(application: Application) {

    private val dao: MediaDao = UserDataRoomDB.getInstance(application).mediaDao()

    fun getMediaCount() = dao.countMedia()

    fun getVideoCount() = dao.countVideoAndTimes()

    fun getImageCount() = dao.countImages()

    fun getLikeCount() = dao.countLikes()

    fun getCommentCount() = dao.countComments()

    fun getVideoViewCount() = dao.countVideoViews()

    fun insertMedia(list: List<Media>) {
        dao.insertMedia(list)
    }

    fun clear() {
        dao.deleteAll()
    }
}

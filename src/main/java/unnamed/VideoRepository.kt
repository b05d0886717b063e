/*
 * Forwards bulk inserts and delete-all of Video rows to the video DAO from the shared
 * UserDataRoomDB instance.
 */
package unnamed

import android.app.Application
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Video

class VideoRepository(application: Application) {

    private val dao: VideoDao = UserDataRoomDB.getInstance(application).videoDao()

    fun insertVideos(list: List<Video>) {
        dao.insertVideos(list)
    }

    fun clear() {
        dao.deleteAll()
    }
}

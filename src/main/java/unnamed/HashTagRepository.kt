package unnamed

import android.app.Application

import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.HashTag

class HashTagRepository(application: Application) {
    private val dao: HashTagDao

    fun insertHashTags(list: List<HashTag>) {
        dao.insertHashTags(list)
    }

    fun clearHashTags() {
        // This wipes every hashtag row. HashTagDao offers no per-owner or per-range delete.
        dao.deleteHashTags()
    }

    init {
        val db: UserDataRoomDB = UserDataRoomDB.Companion.getInstance(application)
        dao = db.hashTagDao()
    }
}

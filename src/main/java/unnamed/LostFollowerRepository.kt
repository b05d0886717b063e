package unnamed

import android.app.Application

import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.model.LostFollower

class LostFollowerRepository(application: Application) {
    private val dao: LostFollowerDao

    /*
     * Write to DB
     * */
    fun insertLostFollowers(list: List<LostFollower>) {
        dao.insertLostFollowers(list)
    }

    fun clearLostFollowers() {
        dao.deleteAll()
    }

    fun removeIfExists(id: Long) {
        // The count is checked first, so deleteById runs only for an id that is already stored.
        if (dao.countById(id) != 0) dao.deleteById(id)
    }

    init {
        // This uses DynamicsRoomDB, the same database as GainFollowerRepository.
        val db: DynamicsRoomDB = DynamicsRoomDB.Companion.getInstance(application)
        dao = db.lostFollowerDao()
    }
}

package unnamed

import android.app.Application

import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.model.GainFollower

class GainFollowerRepository(application: Application) {
    private val dao: GainFollowerDao

    /*
     * Write to DB
     * */
    fun insertGainFollowers(list: List<GainFollower>) {
        dao.insertGainFollowers(list)
    }

    fun clearGainFollowers() {
        dao.deleteAll()
    }

    fun removeIfExists(id: Long) {
        // The count is checked first, so deleteById runs only for an id that is already stored.
        if (dao.countById(id) != 0) dao.deleteById(id)
    }

    init {
        val db: DynamicsRoomDB = DynamicsRoomDB.Companion.getInstance(application)
        // This uses DynamicsRoomDB, the same database as LostFollowerRepository.
        dao = db.gainFollowerDao()
    }
}

/*
 * Writes, clears and pages GainFollower rows held in DynamicsRoomDB. getGainFollowers switches on
 * searchQuery and picks the full or the filtered DAO source for each value, building a new paged
 * list each time.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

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
        // Runs countById and then deleteById on the caller's thread; for an id with no row,
        // nothing is written.
        if (dao.countById(id) != 0) dao.deleteById(id)
    }

    /**
     * Starts without a value, so getGainFollowers emits nothing until a query is set.
     */
    val searchQuery = MutableLiveData<String>()

    /** How many followers the last sync gained. */
    val gainFollowerCount: LiveData<Int>
        get() = dao.getGainFollowerCount()

    // A null, empty or "%" query lists them all
    val getGainFollowers: LiveData<PagedList<GainFollower>>
        get() = Transformations.switchMap(searchQuery) { query: String? ->
            LivePagedListBuilder(
                if (query == null || query == "" || query == "%%") dao.getAllGainFollowers() else dao.searchGainFollowers(query),
                ApiClient.pagedListConfig()
            ).build()
        }

    init {
        val db: DynamicsRoomDB = DynamicsRoomDB.Companion.getInstance(application)
        dao = db.gainFollowerDao()
    }
}

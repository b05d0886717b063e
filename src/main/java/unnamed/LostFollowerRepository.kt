/*
 * Writes, clears and pages LostFollower rows held in DynamicsRoomDB. lostFollowerList is a
 * switchMap on searchQuery that picks getAllLostFollowers for null, empty or "%%" values and
 * searchLostFollowers otherwise, building a new paged list for each value.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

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
        // Runs countById and then deleteById on the caller's thread; an id with no row causes no
        // write.
        if (dao.countById(id) != 0) dao.deleteById(id)
    }

    /**
     * Has no initial value, so lostFollowerList emits nothing until a query is set.
     */
    val searchQuery = MutableLiveData<String>()

    /** How many followers the last sync lost. */
    val lostFollowerCount: LiveData<Int>
        get() = dao.getLostFollowerCount()

    // A null, empty or "%" query lists them all
    val lostFollowerList: LiveData<PagedList<LostFollower>>
        get() = Transformations.switchMap(searchQuery) { query: String? ->
            LivePagedListBuilder(
                if (query == null || query == "" || query == "%%") dao.getAllLostFollowers() else dao.searchLostFollowers(query),
                ApiClient.pagedListConfig()
            ).build()
        }

    init {
        val db: DynamicsRoomDB = DynamicsRoomDB.Companion.getInstance(application)
        dao = db.lostFollowerDao()
    }
}

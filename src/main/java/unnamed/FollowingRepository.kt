/*
 * Exposes the Following data to the UI as paged lists, username lists and live counts, with every
 * paged list keyed by one shared searchQuery. Each paged property is a switchMap over searchQuery
 * that builds a fresh LivePagedListBuilder for each value, from an unfiltered or a filtered DAO
 * source, so setting searchQuery re-queries every list observed at that moment. Because
 * searchQuery starts with no value, none of these paged lists emit until it is first set.
 */
package unnamed

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.Following

class FollowingRepository(application: Application) {
    private val dao: FollowingDao

    /**
     * Shared by all four paged properties, so one setValue or postValue re-filters them together.
     */
    val searchQuery: MutableLiveData<String> =
        MutableLiveData()

    fun insertFollowings(list: List<Following>) {
        dao.insertFollowings(list)
    }

    val followingUsernames: LiveData<List<String>>
        get() = dao.getFollowingUsernames()

    /**
     * Reads usernames from the Follower table through getAllFollowerUsernames, the same query that
     * followerUsernames reaches through getUsernames.
     */
    val followingNames: LiveData<List<String>>
        get() = dao.getAllFollowerUsernames()

    val followerUsernames: LiveData<List<String>>
        get() = dao.getUsernames()

    // A null, empty or "%%" query pages through the whole list instead of searching
    val followingPages: LiveData<PagedList<Following>>
        get() {
            // Each read of followingPages makes a new switchMap, so code that re-reads the
            // property gets separate LiveData objects. The query "an" pages searchByUsername("an")
            // in username order, and a blank query pages getFollowingsByName.
            return Transformations.switchMap(searchQuery) { query ->
                if (query == null || query == "" || query == "%%") {
                    LivePagedListBuilder(dao.getFollowingsByName(),
                            ApiClient.pagedListConfig()).build()
                } else LivePagedListBuilder(dao.searchByUsername(query),
                        ApiClient.pagedListConfig()).build()
            }
        }

    /**
     * Lists Follower rows: blank queries page getFollowerHistory in stored order, and other
     * queries page searchFollowersByName in username order.
     */
    val followerPages: LiveData<PagedList<Follower>>
        get() {
            return Transformations.switchMap(searchQuery) { query ->
                if (query == null || query == "" || query == "%%") {
                    LivePagedListBuilder(dao.getFollowerHistory(),
                            ApiClient.pagedListConfig()).build()
                } else LivePagedListBuilder(dao.searchFollowersByName(query),
                        ApiClient.pagedListConfig()).build()
            }
        }
    /**
     * Blank queries page in username order through getAllFollowingsSorted, and a real query goes
     * to searchFollowings, which has no ORDER BY.
     */
    val followingSearchPages: LiveData<PagedList<Following>>
        get() {
            return Transformations.switchMap(searchQuery) { query ->
                if (query == null || query == "" || query == "%%") {
                    LivePagedListBuilder(dao.getAllFollowingsSorted(),
                            ApiClient.pagedListConfig()).build()
                } else LivePagedListBuilder(dao.searchFollowings(query),
                        ApiClient.pagedListConfig()).build()
            }
        }
    /**
     * The opposite pairing: blank queries page getAllFollowings unsorted, and real queries page
     * searchFollowingsSorted by username.
     */
    val followingPagesSorted: LiveData<PagedList<Following>>
        get() {
            return Transformations.switchMap(searchQuery) { query ->
                if (query == null || query == "" || query == "%%") {
                    LivePagedListBuilder(dao.getAllFollowings(), ApiClient.pagedListConfig())
                        .build()
                } else LivePagedListBuilder(dao.searchFollowingsSorted(query),
                        ApiClient.pagedListConfig()).build()
            }
        }
    /**
     * These four counts come from Media rows through FollowingDao, and each getter returns a new
     * Room LiveData.
     */
    val latestCount: LiveData<Int>
        get() = dao.getCountLatest()
    val weekCount: LiveData<Int>
        get() = dao.getCountWeek()
    val monthCount: LiveData<Int>
        get() = dao.getCountMonth()
    val totalCount: LiveData<Int>
        get() = dao.getCountTotal()
    val followingCount: LiveData<Int>
        get() = dao.getFollowingCount()
    /**
     * Runs the query synchronously on whichever thread reads it and returns a snapshot list.
     */
    val allFollowingsNow: List<Following>
        get() = dao.getAllFollowingsNow()

    fun deleteAll() {
        dao.clearAll()
    }

    init {
        val db: UserDataRoomDB = UserDataRoomDB.Companion.getInstance(application)
        dao = db.mFollowingDao()
    }
}

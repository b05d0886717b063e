/*
 * Serves stored UserBlockMe rows as a count and as a paged list filtered by search text, and adds
 * or removes rows through the DAO. Views set searchQuery and observe blockedUsers; each new query
 * value swaps in a fresh paged list.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.model.UserBlockMe

class UserBlockMeRepository(application: Application) {

    private val blockMeDao = DynamicsRoomDB.getInstance(application).mUserBlockMe()

    var searchQuery = MutableLiveData<String>()
        private set

    val blockCount: LiveData<Int>
        get() = blockMeDao.getBlockerCount()

    /**
     * Each read of this property builds a new switchMap, so callers should keep one instance;
     * nothing is emitted until searchQuery has a value.
     */
    val blockedUsers: LiveData<PagedList<UserBlockMe>>
        get() = Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
            if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                LivePagedListBuilder(
                    blockMeDao.blockers,
                    ApiClient.pagedListConfig()
                ).build()
            } else {
                LivePagedListBuilder(
                    blockMeDao.searchBlockers(searchQueryVal),
                    ApiClient.pagedListConfig()
                ).build()
            }
        }

    fun insertBlockMe(userBlockMe: UserBlockMe) {
        blockMeDao.insertBlocker(userBlockMe)
    }

    fun deleteBlockMe(mediaId: Long) {
        blockMeDao.deleteById(mediaId)
    }
}

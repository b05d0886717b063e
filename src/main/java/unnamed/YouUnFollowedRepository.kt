/*
 * Serves stored YouUnFollowed rows as a count and as a paged list that follows searchQuery. Each
 * searchQuery value swaps in a new paged list through switchMap.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.model.YouUnFollowed

class YouUnFollowedRepository(application: Application) {

    private val unFollowedDao = DynamicsRoomDB.getInstance(application).mYouUnFollowedDao()

    var searchQuery = MutableLiveData<String>()
        private set

    val unFollowedCount: LiveData<Int>
        get() = unFollowedDao.getUnfollowedCount()

    /**
     * Each read builds a new LiveData, so keep one; until searchQuery is set nothing is emitted,
     * and null, "" or "%%" select the unfiltered source.
     */
    val unFollowedUsers: LiveData<PagedList<YouUnFollowed>>
        get() = Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
            if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                LivePagedListBuilder(
                    unFollowedDao.getUnfollowedSource(),
                    ApiClient.pagedListConfig()
                ).build()
            } else {
                LivePagedListBuilder(
                    unFollowedDao.searchUnfollowed(searchQueryVal),
                    ApiClient.pagedListConfig()
                ).build()
            }
        }

}

/*
 * Joins a network loader and a local viewer table. loadViewerDetail starts a fetch through
 * ViewerLoader, whose progress is read from viewerDetail; saveViewers copies whatever
 * ViewersViewModel.selectedViewers holds at that moment, and viewers pages the table, filtered by
 * searchQuery.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Viewer
import io.reactivex.disposables.CompositeDisposable

class ViewerRepository(
    application: Application,
    apiInterface: ApiService,
    compositeDisposable: CompositeDisposable
) {

    private val viewerDao = UserDataRoomDB.getInstance(application).mViewerDao()

    private val viewerLoader = ViewerLoader(apiInterface, compositeDisposable)

    var searchQuery = MutableLiveData<String>()
        private set

    fun loadViewerDetail(mediaId: Long) {
        viewerLoader.loadViewers(mediaId)
    }


    /**
     * A new switchMap is built on each read; null, "" and "%%" list every row, and other text goes
     * to searchViewers unchanged.
     */
    val viewers: LiveData<PagedList<Viewer>>
        get() = Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
            if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                LivePagedListBuilder(
                    viewerDao.getViewers(),
                    ApiClient.pagedListConfig()
                ).build()
            } else {
                LivePagedListBuilder(
                    viewerDao.searchViewers(searchQueryVal),
                    ApiClient.pagedListConfig()
                ).build()
            }
        }

    val viewerDetail: LiveData<NetworkState>
        get() = viewerLoader.state

    /**
     * Reads a shared field of ViewersViewModel, not this repository's state, so that field must be
     * filled before this call.
     */
    fun saveViewers() {
        viewerDao.insertViewers(ViewersViewModel.selectedViewers)
    }

    fun clearViewers() {
        viewerDao.deleteAll()
    }
}

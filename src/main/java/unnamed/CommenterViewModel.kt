/*
 * Drives a paged commenter list whose time range and search query are held by a
 * TimeRangeRepository. commenters exposes that repository's nested LiveData, which emits a fresh
 * paged list when the range changes. Each range change runs on the main dispatcher inside
 * viewModelScope, so pending work is cancelled once the view model is cleared.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.privoto.analytics.model.Commenter
import com.orhanobut.hawk.Hawk
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class CommenterViewModel(application: Application) : AndroidViewModel(application) {
    private val disposables = CompositeDisposable()
    private val timeRangeRepository = TimeRangeRepository(application, disposables)


    /**
     * Observers must subscribe to the outer value and then to each inner paged list it emits.
     */
    val commenters: LiveData<LiveData<PagedList<Commenter>>> by lazy {
        timeRangeRepository.commenterPages
    }

    fun applyTimeRange(position: Int) {


        // joinAll waits inside a coroutine, so the caller goes on while the range is applied.
        viewModelScope.launch {
            // This job is launched in viewModelScope rather than as a child, yet joinAll still
            // waits for it.
            val job = viewModelScope.launch(Dispatchers.Main) {
                // Falls back to 5 when no range has been stored.
                val timeRange = Hawk.get("position_time_range", 5)

                // Position 1 with a stored 3 calls setCommenterLongRange(3); any position other
                // than 0 or 1 changes nothing.
                when (position) {
                    0 -> timeRangeRepository.setCommenterShortRange(timeRange)
                    1 -> timeRangeRepository.setCommenterLongRange(timeRange)
                }
            }

            joinAll(job)
        }
    }

    fun setSearchQuery(input: String) {
        // The query is written straight to the repository, with no trimming or checks here.
        timeRangeRepository.searchQuery.value = input
    }

    fun setTimeRangeShort(input: Int) {
        // Like applyTimeRange, this returns without waiting for the range to be set.
        viewModelScope.launch(Dispatchers.Main) {
            timeRangeRepository.setCommenterShortRange(input)
        }
    }

    fun setTimeRangeLong(input: Int) {
        // Like setTimeRangeShort, this returns before the range is applied.
        viewModelScope.launch(Dispatchers.Main) {
            timeRangeRepository.setCommenterLongRange(input)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Empties the container the repository was given, ending its subscriptions.
        disposables.clear()
    }
}

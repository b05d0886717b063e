/*
 * Drives a paged list of likes and comments through a TimeRangeRepository that holds the time
 * range and search query. Range changes run on the main dispatcher in viewModelScope, and
 * likesAndComments re-emits an inner paged list whenever the repository swaps it. The disposables
 * given to the repository are cleared along with the view model.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.privoto.analytics.model.LikeAndComment
import com.orhanobut.hawk.Hawk
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class LikeCommentViewModel(application: Application) : AndroidViewModel(application) {
    private val disposables = CompositeDisposable()
    private val timeRangeRepository = TimeRangeRepository(application, disposables)


    /**
     * Nested LiveData: observe the outer value, then each inner paged list.
     */
    val likesAndComments: LiveData<LiveData<PagedList<LikeAndComment>>> by lazy {
        timeRangeRepository.likeCommentPages
    }

    fun applyTimeRange(position: Int) {


        // joinAll waits inside a coroutine, so the caller goes on while the chosen range is set.
        viewModelScope.launch {
            val job = viewModelScope.launch(Dispatchers.Main) {
                // Reads the stored range, using 5 when none is saved.
                val timeRange = Hawk.get("position_time_range", 5)
                // Positions 0 and 2 both pick the short range; position 1 with a stored 7 calls
                // setLikeCommentLongRange(7). Other positions do nothing.
                when (position) {
                    0 -> timeRangeRepository.setLikeCommentShortRange(timeRange)
                    1 -> timeRangeRepository.setLikeCommentLongRange(timeRange)
                    2 -> timeRangeRepository.setLikeCommentShortRange(timeRange)
                }
            }

            joinAll(job)
        }
    }

    fun setSearchQuery(input: String) {
        // Passes the text on unchanged; any filtering happens in the repository.
        timeRangeRepository.searchQuery.value = input
    }

    fun setTimeRangeShort(input: Int) {
        // Returns at once; the short range is set later on the main thread.
        viewModelScope.launch(Dispatchers.Main) {
            timeRangeRepository.setLikeCommentShortRange(input)
        }
    }

    fun setTimeRangeLong(input: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            timeRangeRepository.setLikeCommentLongRange(input)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Ends any subscriptions the repository added to the shared container.
        disposables.clear()
    }
}

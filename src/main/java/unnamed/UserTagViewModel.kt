/*
 * Exposes paged UserTag lists filtered by a time range and search text, backed by
 * UserTagRangeRepository, which shares this view model's disposables. The stored range is applied
 * at start-up off the main thread, and later ranges arrive through setTimeRange.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.privoto.analytics.model.UserTag
import com.orhanobut.hawk.Hawk
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserTagViewModel(application : Application) : AndroidViewModel(application) {

    private val disposables: CompositeDisposable = CompositeDisposable()
    private val timeRangeRepository : UserTagRangeRepository = UserTagRangeRepository(application, disposables)

    /**
     * Read from the repository once, on the first getUserTags call, and the same nested LiveData
     * is returned after that.
     */
    private val userTagsSource: LiveData<LiveData<PagedList<UserTag>>> by lazy {
        timeRangeRepository.getPagedTags
    }

    init {
        // Applies the stored time range in a coroutine; construction does not wait for it
        viewModelScope.launch {
            // This launch is a child of the coroutine, so join waits for it there.
            val job = launch(Dispatchers.IO) {
                // Falls back to 5 when no range has been saved.
                val tagType = Hawk.get("position_time_range", 5)
                timeRangeRepository.setTagType(tagType)
            }
            job.join()
        }
    }

    fun getUserTags() : LiveData<LiveData<PagedList<UserTag>>> {
        return userTagsSource
    }

    /**
     * Assigns value directly, so this must be called on the main thread.
     */
    fun setInput(input: String) {
        timeRangeRepository.searchQuery.value = input
    }

    fun setTimeRange(timeRange : Int) {
        viewModelScope.launch(Dispatchers.IO) {
            timeRangeRepository.setTagType(timeRange)
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}

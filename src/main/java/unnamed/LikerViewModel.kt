/*
 * Exposes paged likers from LikersRepository, filtered by a search string and by a day, week or
 * month range. The repository receives this view model's disposables, so clearing them in
 * onCleared also ends the subscriptions the repository adds there. Range changes run on the IO
 * dispatcher inside viewModelScope, so they are cancelled when the view model is cleared.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.privoto.analytics.model.Liker
import com.orhanobut.hawk.Hawk
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LikerViewModel(application: Application) : AndroidViewModel(application) {

    private val likersRepository : LikersRepository
    private val disposables: CompositeDisposable = CompositeDisposable()

    init {
        // disposables is declared above this block, so it already exists when the repository
        // receives it.
        likersRepository = LikersRepository(application, disposables)
    }

    /**
     * Lazy, so the repository's getLikers runs only on the first getLikers call. The value is a
     * LiveData holding a LiveData, so observers must also observe the inner one.
     */
    private val likersSource: LiveData<LiveData<PagedList<Liker>>> by lazy {
        likersRepository.getLikers()
    }

        fun getLikers(): LiveData<LiveData<PagedList<Liker>>> {
        return likersSource
    }

    fun setInput(input: String) {
        likersRepository.searchQuery.value = input
    }

    fun applyTimeRange(tabPosition : Int) {
        // Applies the stored time range in a coroutine; the caller does not wait for it
        viewModelScope.launch {
            val job = viewModelScope.launch(Dispatchers.IO) {
                // Hawk returns 5 when nothing is stored under this key.
                val timeRange = Hawk.get("position_time_range", 5)
                // Tab positions 0, 1 and 2 select the day, week and month range
                when (tabPosition) {
                    // Any other tab position leaves the range unchanged.
                    0 -> likersRepository.setTimeRangeDay(timeRange)
                    1 -> likersRepository.setTimeRangeWeek(timeRange)
                    2 -> likersRepository.setTimeRangeMonth(timeRange)
                }
            }

            // Only the outer coroutine waits here.
            job.join()
        }
    }

    /**
     * Like applyTimeRange, these return at once and the range is set later on the IO dispatcher.
     */
    fun setTimeRangeDay(timeRange : Int) {
        viewModelScope.launch(Dispatchers.IO) {
            likersRepository.setTimeRangeDay(timeRange)
        }
    }

    fun setTimeRangeWeek(timeRange : Int) {
        viewModelScope.launch(Dispatchers.IO) {
            likersRepository.setTimeRangeWeek(timeRange)
        }
    }

    fun setTimeRangeMonth(timeRange : Int) {
        viewModelScope.launch(Dispatchers.IO) {
            likersRepository.setTimeRangeMonth(timeRange)
        }
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}

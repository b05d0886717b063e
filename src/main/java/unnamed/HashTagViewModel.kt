/*
 * Connects the hashtag screen to HashTagRepository. It exposes the selected time range and the
 * paged hashtag list, takes the search query, and pushes range changes to the repository in IO
 * coroutines that callers never wait for.
 */
package unnamed

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.privoto.analytics.model.HashTag
import com.orhanobut.hawk.Hawk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class HashTagViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = HashTagRepository(application)

    val timeRange: LiveData<Int> = repository.timeRange

    /**
     * mode only picks the list: 0 updates followers, any other value updates following, and
     * gainers are always updated. The range comes from Hawk's position_time_range, default 5, so
     * mode 0 with nothing stored runs applyRangeToFollowers(5) and applyRangeToGainers(5) side by
     * side.
     */
    fun setTimeRange(mode: Int) {

        val rangeTime = Hawk.get("position_time_range", 5)

        // Both range updates run in a coroutine; the caller does not wait for them
        viewModelScope.launch {
            val first = viewModelScope.launch(Dispatchers.IO) {
                when (mode) {
                    0 -> repository.applyRangeToFollowers(rangeTime)
                    else -> repository.applyRangeToFollowing(rangeTime)
                }
            }

            val second = viewModelScope.launch(Dispatchers.IO) {
                repository.applyRangeToGainers(rangeTime)
            }

            // Waits for both updates inside the coroutine only.
            joinAll(first, second)

        }
    }


    /**
     * This is a LiveData of LiveData, so observers must also observe the inner value to get pages.
     */
    val hashTags: LiveData<LiveData<PagedList<HashTag>>> by lazy { repository.getHashTags }

    fun setSearchQuery(input: String) {
        repository.searchQuery.value = input
    }

    /**
     * This also updates gainers with the same range, and the two updates run side by side.
     */
    fun applyRangeToFollowers(range: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.applyRangeToFollowers(range)
        }
        applyRangeToGainers(range)
    }

    fun applyRangeToFollowing(range: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.applyRangeToFollowing(range)

        }
        applyRangeToGainers(range)
    }

    private fun applyRangeToGainers(range: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.applyRangeToGainers(range)
        }
    }
}

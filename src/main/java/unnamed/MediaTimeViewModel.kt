/*
 * The view model hands the UI nested LiveData for paged media, paged video-time lists and counts
 * from one PostRangeRepository, and starts reloads of that data for a time range. selectTimeRange
 * reads the saved range from Hawk and sends it to one of the refresh methods by index. Each
 * refresh method launches independent IO coroutines in viewModelScope that ask the repository to
 * load a list, a count and a sum. None of them returns data; callers observe the LiveData from the
 * getters. viewModelScope cancels every launched job when the view model is cleared.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.privoto.analytics.model.Media
import com.privoto.analytics.model.VideoAndTime
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class MediaTimeViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * One repository instance serves all six lazy streams and every refresh method.
     */
    private val repository = PostRangeRepository(application)
    /**
     * Each Lazy calls its repository property once, on the first call to the matching getter, and
     * later calls return that same outer LiveData object.
     */
    private val mediaFeed: Lazy<LiveData<LiveData<PagedList<Media>>>> = lazy {
        repository.posts
    }

    private val mediaHistory: Lazy<LiveData<LiveData<PagedList<Media>>>> = lazy {
        repository.videoPosts
    }

    private val videoTimes: Lazy<LiveData<LiveData<PagedList<VideoAndTime>>>> = lazy {
        repository.videos
    }

    private val timeCounts: Lazy<LiveData<LiveData<Int>>> = lazy {
        repository.postCount
    }

    private val timeCountsB: Lazy<LiveData<LiveData<Int>>> = lazy {
        repository.videoCount
    }

    private val timeCountsC: Lazy<LiveData<LiveData<Int>>> = lazy {
        repository.total
    }

    // Reloads the section selected by g for the saved time range and refreshes the cache alongside it
    fun selectTimeRange(g: Int) {
        // Runs in a coroutine, so the calling thread does not wait for the async blocks.
        viewModelScope.launch {
            // With nothing saved under "position_time_range", typeTime is 5, so g = 1 runs
            // refreshVideoRange(5) while asr2 runs countPosts(5).
            val typeTime: Int = Hawk.get("position_time_range", 5)
            val asr1 = viewModelScope.async(IO) {
                // Any value of g outside 0 to 8 refreshes nothing here, so only asr2's
                // repository.countPosts call runs.
                when (g) {
                    0 -> {
                        refreshMediaRange(typeTime)
                    }
                    1 -> {
                        refreshVideoRange(typeTime)
                    }
                    2 -> {
                        refreshCounts(typeTime)
                    }
                    3 -> {
                        refreshStats(typeTime)
                    }
                    4 -> {
                        refreshTypes(typeTime)
                    }
                    5 -> {
                        refreshMediaStats(typeTime)
                    }
                    6 -> {
                        refreshPreview(typeTime)
                    }
                    7 -> {
                        refreshSummary(typeTime)
                    }
                    // Case 8 calls repository.loadNewest directly rather than refreshHistory, so it starts
                    // no extra refreshCache.
                    8 -> {
                        repository.loadNewest(typeTime)
                    }

                    else -> {
                    }
                }

            }

            // For cases 0 to 5 the chosen refresh method also calls refreshCache, so
            // repository.countPosts(typeTime) is started a second time alongside this one.
            val asr2 = viewModelScope.async(IO) {
                repository.countPosts(typeTime)
            }
            // awaitAll waits only for the two async bodies, and the refresh methods return as soon
            // as their launches are queued. This outer coroutine can therefore finish before the
            // loads those methods started have finished.
            awaitAll(asr1, asr2)
        }

    }

    /**
     * The three launches run concurrently on IO in no fixed order, and the method returns without
     * waiting for them. refreshCache then queues another countPosts(c), so each call runs
     * countPosts twice.
     */
    fun refreshMediaRange(c: Int) {
        viewModelScope.launch(IO) {
            repository.loadMostPopular(c)
        }
        viewModelScope.launch(IO) {
            repository.countPosts(c)
        }
        viewModelScope.launch(IO) {
            repository.sumLikes(c)
        }

        refreshCache(c)
    }


    /**
     * Same pattern as refreshMediaRange, with loadMostLiked as the list load.
     */
    fun refreshVideoRange(c: Int) {
        viewModelScope.launch(IO) {
            repository.loadMostLiked(c)
        }
        viewModelScope.launch(IO) {
            repository.countPosts(c)
        }
        viewModelScope.launch(IO) {
            repository.sumLikes(c)
        }
        refreshCache(c)
    }

    /**
     * Same pattern, with loadMostCommented as the list load.
     */
    fun refreshCounts(c: Int) {
        viewModelScope.launch(IO) {
            repository.loadMostCommented(c)
        }
        viewModelScope.launch(IO) {
            repository.countPosts(c)
        }
        viewModelScope.launch(IO) {
            repository.sumLikes(c)
        }
        refreshCache(c)
    }

    /**
     * Same pattern, with loadLeastPopular as the list load.
     */
    fun refreshStats(c: Int) {
        viewModelScope.launch(IO) {
            repository.loadLeastPopular(c)
        }
        viewModelScope.launch(IO) {
            repository.countPosts(c)
        }
        viewModelScope.launch(IO) {
            repository.sumLikes(c)
        }
        refreshCache(c)
    }


    /**
     * Same pattern, with loadLeastLiked as the list load.
     */
    fun refreshTypes(c: Int) {
        viewModelScope.launch(IO) {
            repository.loadLeastLiked(c)
        }
        viewModelScope.launch(IO) {
            repository.countPosts(c)
        }
        viewModelScope.launch(IO) {
            repository.sumLikes(c)
        }

        refreshCache(c)
    }



    /**
     * Same pattern, with loadLeastCommented as the list load.
     */
    fun refreshMediaStats(c: Int) {
        viewModelScope.launch(IO) {
            repository.loadLeastCommented(c)
        }
        viewModelScope.launch(IO) {
            repository.countPosts(c)
        }
        viewModelScope.launch(IO) {
            repository.sumLikes(c)
        }

        refreshCache(c)
    }

    /**
     * Unlike the methods above, this one and refreshSummary count videos and sum views instead of
     * counting posts and summing likes, and call no refreshCache.
     */
    fun refreshPreview(c: Int) {
        viewModelScope.launch(IO) {
            repository.loadVideosByViews(c)
        }
        viewModelScope.launch(IO) {
            repository.countVideos(c)
        }
        viewModelScope.launch(IO) {
            repository.sumViews(c)
        }

    }

    /**
     * Same as refreshPreview except that the list load is loadVideoPostsByViews rather than
     * loadVideosByViews.
     */
    fun refreshSummary(c: Int) {
        viewModelScope.launch(IO) {
            repository.loadVideoPostsByViews(c)
        }
        viewModelScope.launch(IO) {
            repository.countVideos(c)
        }
        viewModelScope.launch(IO) {
            repository.sumViews(c)
        }
    }

    /**
     * loadNewest and the countPosts from refreshCache run as separate coroutines, so they may
     * finish in either order.
     */
    fun refreshHistory(c: Int) {
        viewModelScope.launch(IO) {
            repository.loadNewest(c)
        }
        refreshCache(c)
    }



    /**
     * The only work here is one countPosts(c) launched on IO. Each caller that uses it adds that
     * count on top of any countPosts it starts itself.
     */
    private fun refreshCache(c: Int) {
        viewModelScope.launch(IO) {
            repository.countPosts(c)
        }
    }

    /**
     * Each getter returns the outer LiveData. An observer must observe it and then the inner
     * LiveData it emits to get the paged list or the count.
     */
    fun getMediaFeed() = mediaFeed.value

    fun getMediaHistory() = mediaHistory.value

    fun getVideoTimes() = videoTimes.value

    fun getTimeCounts() = timeCounts.value

    fun getTimeCountsB() = timeCountsB.value

    fun getTimeCountsC() = timeCountsC.value

}

package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Media
import com.privoto.analytics.model.VideoAndTime

/**
 * The account's posts in a time range (a TimeRangeDialog position) for the post lists: i() the
 * posts in the order a setter chose, h() video posts by views, g() every video by views; a() posts,
 * b() videos and c() likes or views in the range.
 */
class StoryRepository2(application: Application) {

    private val dao = UserDataRoomDB.getInstance(application).mediaDao()
    private val posts = MutableLiveData<LiveData<PagedList<Media>>>()
    private val videoPosts = MutableLiveData<LiveData<PagedList<Media>>>()
    private val videos = MutableLiveData<LiveData<PagedList<VideoAndTime>>>()
    private val postCount = MutableLiveData<LiveData<Int>>()
    private val videoCount = MutableLiveData<LiveData<Int>>()
    private val total = MutableLiveData<LiveData<Int>>()

    fun i(): LiveData<LiveData<PagedList<Media>>> = posts
    fun h(): LiveData<LiveData<PagedList<Media>>> = videoPosts
    fun g(): LiveData<LiveData<PagedList<VideoAndTime>>> = videos
    fun a(): LiveData<LiveData<Int>> = postCount
    fun b(): LiveData<LiveData<Int>> = videoCount
    fun c(): LiveData<LiveData<Int>> = total

    /** Most popular (likes and comments) first. */
    fun h(position: Int) = posts.postValue(pages(position, dao::getPopularMediaInRange))
    /** Most liked first. */
    fun g(position: Int) = posts.postValue(pages(position, dao::getTopMediaInRange))
    /** Most commented first. */
    fun f(position: Int) = posts.postValue(pages(position, dao::getMediaByOwnerInRange))
    /** Least popular first. */
    fun i(position: Int) = posts.postValue(pages(position, dao::getUnpopularMediaInRange))
    /** Least liked first. */
    fun j(position: Int) = posts.postValue(pages(position, dao::getMediaSourceInRange))
    /** Least commented first. */
    fun k(position: Int) = posts.postValue(pages(position, dao::getMediaSourceByUserInRange))
    /** Every video, the most viewed first. */
    fun l(position: Int) = videos.postValue(pages(position, dao::getViewSourceInRange))
    /** Video posts, the most viewed first. */
    fun m(position: Int) = videoPosts.postValue(pages(position, dao::getViewedMediaInRange))
    /** Newest first. */
    fun n(position: Int) = posts.postValue(pages(position, dao::getRecentMediaInRange))

    fun a(position: Int) = postCount.postValue(inRange(position, dao::getMediaCountInRange))
    fun e(position: Int) = a(position)
    fun b(position: Int) = videoCount.postValue(inRange(position, dao::getVideoAndTimeCountInRange))
    fun c(position: Int) = total.postValue(inRange(position, dao::getLikeCountInRange))
    fun d(position: Int) = total.postValue(inRange(position, dao::getViewCountInRange))

    private fun <T : Any> pages(position: Int, source: (Long, Long) -> DataSource.Factory<Int, T>) =
        LivePagedListBuilder(inRange(position, source), ApiClient.pagedListConfig()).build()

    /** The last 24 hours end now, all time (position 10) has no bounds. */
    private fun <T> inRange(position: Int, query: (Long, Long) -> T): T =
        DateUtils.byRange(position, { now -> query(now - 86400, now + 1) }, query, { query(0, Long.MAX_VALUE) })
}

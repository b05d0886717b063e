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
 * The account's posts in a time range (a TimeRangeDialog position) for the post lists: posts in the
 * order a loader chose, video posts by views, every video by views; the number of posts, of videos
 * and the likes or views in the range.
 */
class PostRangeRepository(application: Application) {

    private val dao = UserDataRoomDB.getInstance(application).mediaDao()
    private val postsData = MutableLiveData<LiveData<PagedList<Media>>>()
    private val videoPostsData = MutableLiveData<LiveData<PagedList<Media>>>()
    private val videosData = MutableLiveData<LiveData<PagedList<VideoAndTime>>>()
    private val postCountData = MutableLiveData<LiveData<Int>>()
    private val videoCountData = MutableLiveData<LiveData<Int>>()
    private val totalData = MutableLiveData<LiveData<Int>>()

    val posts: LiveData<LiveData<PagedList<Media>>> get() = postsData
    val videoPosts: LiveData<LiveData<PagedList<Media>>> get() = videoPostsData
    val videos: LiveData<LiveData<PagedList<VideoAndTime>>> get() = videosData
    val postCount: LiveData<LiveData<Int>> get() = postCountData
    val videoCount: LiveData<LiveData<Int>> get() = videoCountData
    val total: LiveData<LiveData<Int>> get() = totalData

    /** Most popular (likes and comments) first. */
    fun loadMostPopular(position: Int) = postsData.postValue(pages(position, dao::getPopularMediaInRange))
    /** Most liked first. */
    fun loadMostLiked(position: Int) = postsData.postValue(pages(position, dao::getTopMediaInRange))
    /** Most commented first. */
    fun loadMostCommented(position: Int) = postsData.postValue(pages(position, dao::getMediaByOwnerInRange))
    /** Least popular first. */
    fun loadLeastPopular(position: Int) = postsData.postValue(pages(position, dao::getUnpopularMediaInRange))
    /** Least liked first. */
    fun loadLeastLiked(position: Int) = postsData.postValue(pages(position, dao::getMediaSourceInRange))
    /** Least commented first. */
    fun loadLeastCommented(position: Int) = postsData.postValue(pages(position, dao::getMediaSourceByUserInRange))
    /** Every video, the most viewed first. */
    fun loadVideosByViews(position: Int) = videosData.postValue(pages(position, dao::getViewSourceInRange))
    /** Video posts, the most viewed first. */
    fun loadVideoPostsByViews(position: Int) = videoPostsData.postValue(pages(position, dao::getViewedMediaInRange))
    /** Newest first. */
    fun loadNewest(position: Int) = postsData.postValue(pages(position, dao::getRecentMediaInRange))

    fun countPosts(position: Int) = postCountData.postValue(inRange(position, dao::getMediaCountInRange))
    fun countVideos(position: Int) = videoCountData.postValue(inRange(position, dao::getVideoAndTimeCountInRange))
    fun sumLikes(position: Int) = totalData.postValue(inRange(position, dao::getLikeCountInRange))
    fun sumViews(position: Int) = totalData.postValue(inRange(position, dao::getViewCountInRange))

    private fun <T : Any> pages(position: Int, source: (Long, Long) -> DataSource.Factory<Int, T>) =
        LivePagedListBuilder(inRange(position, source), ApiClient.pagedListConfig()).build()

    /** The last 24 hours end now, all time (position 10) has no bounds. */
    private fun <T> inRange(position: Int, query: (Long, Long) -> T): T =
        DateUtils.byRange(position, { now -> query(now - 86400, now + 1) }, query, { query(0, Long.MAX_VALUE) })
}

package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Commenter
import com.privoto.analytics.model.LikeAndComment
import io.reactivex.disposables.CompositeDisposable

/**
 * Commenters, and likers with commenters, of the account's posts in a chosen time range, filtered
 * by searchQuery: "short" lists the most first, "long" the least first.
 */
class TimeRangeRepository(application: Application, disposables: CompositeDisposable) {

    private val dao = UserDataRoomDB.getInstance(application).commenterDao()
    private val commenters = MutableLiveData<LiveData<PagedList<Commenter>>>()
    private val likeComments = MutableLiveData<LiveData<PagedList<LikeAndComment>>>()

    val searchQuery = MutableLiveData<String>()

    val commenterPages: LiveData<LiveData<PagedList<Commenter>>> = commenters

    val likeCommentPages: LiveData<LiveData<PagedList<LikeAndComment>>> = likeComments

    /** The accounts the account follows, as stored by the last sync. */
    val followingCount: LiveData<Int> = UserDataRoomDB.getInstance(application).mFollowingDao().getFollowingCount()

    /** Runs the current search again, so the range lists take fresh bounds (the databases are userId's). */
    fun refresh(userId: Long) = searchQuery.postValue(searchQuery.value ?: "")

    fun setCommenterShortRange(position: Int) =
        commenters.postValue(pagesInRange(searchQuery, position) { from, to, q -> dao.searchCommentersInRange(from, to, q) })

    fun setCommenterLongRange(position: Int) =
        commenters.postValue(pagesInRange(searchQuery, position) { from, to, q -> dao.searchRecentCommentersInRange(from, to, q) })

    fun setLikeCommentShortRange(position: Int) =
        likeComments.postValue(pagesInRange(searchQuery, position) { from, to, q -> dao.searchLikeCommentsInRange(from, to, q) })

    fun setLikeCommentLongRange(position: Int) =
        likeComments.postValue(pagesInRange(searchQuery, position) { from, to, q -> dao.searchRecentLikeCommentsInRange(from, to, q) })

    companion object {
        /**
         * Runs a [from, to) query for the bounds of a time-range position (DateUtils.byRange):
         * the last 24 hours end at the current second, all time has no bounds.
         */
        fun <T> inRange(position: Int, query: (Long, Long) -> T): T =
            DateUtils.byRange(position, { now -> query(now - 86400, now + 1) }, query, { query(Long.MIN_VALUE, Long.MAX_VALUE) })

        /**
         * The paged rows of source for a time-range position (bounds taken when the query changes,
         * as "now" moves) and the current search query ("" when unset: no filter).
         */
        fun <T : Any> pagesInRange(
            searchQuery: LiveData<String>, position: Int,
            source: (Long, Long, String) -> DataSource.Factory<Int, T>
        ): LiveData<PagedList<T>> = Transformations.switchMap(searchQuery) { query: String? ->
            LivePagedListBuilder(inRange(position) { from, to -> source(from, to, query ?: "") }, ApiClient.pagedListConfig()).build()
        }
    }
}

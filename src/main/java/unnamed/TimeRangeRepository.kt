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

    private val db = UserDataRoomDB.getInstance(application)
    private val commenters = MutableLiveData<LiveData<PagedList<Commenter>>>()
    private val likeComments = MutableLiveData<LiveData<PagedList<LikeAndComment>>>()

    val searchQuery = MutableLiveData<String>()

    val commenterPages: LiveData<LiveData<PagedList<Commenter>>> get() = commenters

    val likeCommentPages: LiveData<LiveData<PagedList<LikeAndComment>>> get() = likeComments

    fun setCommenterShortRange(position: Int) =
        commenters.postValue(pagesInRange(searchQuery, position) { from, to, q -> db.commenterDao().getMostCommentersInRange(from, to, q) })

    fun setCommenterLongRange(position: Int) =
        commenters.postValue(pagesInRange(searchQuery, position) { from, to, q -> db.commenterDao().getLeastCommentersInRange(from, to, q) })

    fun setLikeCommentShortRange(position: Int) =
        likeComments.postValue(pagesInRange(searchQuery, position) { from, to, q -> db.commenterDao().getMostLikeCommentsInRange(from, to, q) })

    fun setLikeCommentLongRange(position: Int) =
        likeComments.postValue(pagesInRange(searchQuery, position) { from, to, q -> db.commenterDao().getLeastLikeCommentsInRange(from, to, q) })

    companion object {
        /**
         * The paged rows of source for the bounds of a time-range position (taken when the query
         * changes, as "now" moves) and the current search query ("" when unset or null).
         */
        fun <T : Any> pagesInRange(
            searchQuery: LiveData<String>, position: Int,
            source: (Long, Long, String) -> DataSource.Factory<Int, T>
        ): LiveData<PagedList<T>> = Transformations.switchMap(searchQuery) { query: String? ->
            val bounds = DateUtils.rangeBounds(position)
            LivePagedListBuilder(source(bounds[0], bounds[1], query ?: ""), ApiClient.pagedListConfig()).build()
        }
    }
}

/*
 * Ranks hashtags for a chosen time range and counts posts in a range. The two applyRange methods
 * give DateUtils.byRange three builders, one taking a now value, one a from-to pair and one with
 * no window, and post what it returns into pages; observers of getHashTags must then observe that
 * inner LiveData. Each builder goes through pagesFor, a switchMap over searchQuery, so the inner
 * list stays empty until searchQuery holds a value and re-queries whenever it changes.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.HashTag

class HashTagRepository(application: Application) {
    private val dao: HashTagDao

    fun insertHashTags(list: List<HashTag>) {
        dao.insertHashTags(list)
    }

    fun clearHashTags() {
        dao.deleteHashTags()
    }

    val searchQuery = MutableLiveData<String>()
    /**
     * postValue keeps only the last value if several applies land before the main thread
     * dispatches. The window values passed to a builder stay fixed in the list it returns until
     * the next apply.
     */
    private val pages = MutableLiveData<LiveData<PagedList<HashTag>>>()
    /**
     * Holds the last range index; timeRange maps each new index to a fresh count LiveData through
     * TimeRangeRepository.inRange.
     */
    private val postsRange = MutableLiveData<Int>()

    /** The current range's list; each apply replaces the inner LiveData. */
    val getHashTags: LiveData<LiveData<PagedList<HashTag>>> = pages

    /** The number of the account's posts in the last range applied by applyRangeToGainers. */
    val timeRange: LiveData<Int> = Transformations.switchMap(postsRange) { range: Int ->
        TimeRangeRepository.inRange(range) { from, to -> UserDataRoomDB.getInstance(application).mediaDao().getMediaCountInRange(from, to) }
    }

    /** The most used hashtags in the range position (TimeRangeDialog's 0..10). */
    fun applyRangeToFollowers(range: Int) = pages.postValue(DateUtils.byRange(range,
        { now -> pagesFor({ dao.getHashTagsByOwner(now) }, { dao.searchHashTagsByOwner(now, it) }) },
        { from, to -> pagesFor({ dao.getHashTagsInRange(from, to) }, { dao.searchHashTagsInRange(from, to, it) }) },
        { pagesFor({ dao.getHashTags() }, { dao.searchHashTags(it) }) }))

    /** The least used hashtags in the range position. */
    fun applyRangeToFollowing(range: Int) = pages.postValue(DateUtils.byRange(range,
        { now -> pagesFor({ dao.getRecentHashTagsByOwner(now) }, { dao.searchRecentHashTagsByOwner(now, it) }) },
        { from, to -> pagesFor({ dao.getRecentHashTagsInRange(from, to) }, { dao.searchRecentHashTagsInRange(from, to, it) }) },
        { pagesFor({ dao.getRecentHashTags() }, { dao.searchRecentHashTags(it) }) }))

    /**
     * Drives only timeRange; pages keeps whatever list the last applyRangeToFollowers or
     * applyRangeToFollowing posted.
     */
    fun applyRangeToGainers(range: Int) = postsRange.postValue(range)

    // A null, empty or "%%" query lists every hashtag of the range
    private fun pagesFor(
        all: () -> DataSource.Factory<Int, HashTag>,
        matching: (String) -> DataSource.Factory<Int, HashTag>
    ): LiveData<PagedList<HashTag>> = Transformations.switchMap(searchQuery) { query: String? ->
        LivePagedListBuilder(
            if (query == null || query == "" || query == "%%") all() else matching(query),
            ApiClient.pagedListConfig()
        ).build()
    }

    /**
     * Kotlin runs initializers and this block in declaration order, so dao is assigned after
     * searchQuery, pages, postsRange and timeRange exist. The lambdas that read dao run only when
     * an apply method is called.
     */
    init {
        val db: UserDataRoomDB = UserDataRoomDB.Companion.getInstance(application)
        dao = db.hashTagDao()
    }
}

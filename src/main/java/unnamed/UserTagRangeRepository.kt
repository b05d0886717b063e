package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.UserTag
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

/**
 * Builds paged tag lists for a chosen time range, filtered by searchQuery. Background work is
 * added to the caller's compositeDisposable, so clearing that disposable cancels it.
 */
class UserTagRangeRepository(application: Application, private val compositeDisposable: CompositeDisposable) {

    private val userTagDao = UserDataRoomDB.getInstance(application).userTagDao()

    /**
     * Holds a LiveData of a LiveData, so observers must also observe the inner value. Each
     * setTagType call replaces the inner value, and observers of the old one stop getting updates.
     */
    private val pagedTags = MutableLiveData<LiveData<PagedList<UserTag>>>()
    private val tagCount = MutableLiveData<Int>()

    val getPagedTags: LiveData<LiveData<PagedList<UserTag>>>
        get() = pagedTags

    val getTagCount: LiveData<Int>
        get() = tagCount

    fun refreshTagCount(userId: Long) {
        // Runs on the io scheduler, so the count is delivered with postValue rather than setValue.
        compositeDisposable.add(Completable.fromAction { tagCount.postValue(userTagDao.countUserTags(userId)) }
            .subscribeOn(Schedulers.io()).subscribe())
    }

    /**
     * switchMap only runs once this has a value. Until searchQuery is set at least once, no paged
     * list is emitted for any time range.
     */
    var searchQuery = MutableLiveData<String>()
        private set

    // Selects the time range of the tag list; an empty or "%%" query lists all tags in that range
    fun setTagType(time: Int) {
        // postValue lets this be called from any thread. Even from the main thread, the new list
        // arrives on a later main-loop pass, not right away.
        pagedTags.postValue(
            when (time) {
                // "Now" is epoch seconds: 1_700_000_000_123 ms / 1000 = 1_700_000_000. It is
                // computed inside the lambda, so the upper bound is taken when the query changes,
                // not when the range is chosen.
                0 -> Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
                    if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                        LivePagedListBuilder(
                            userTagDao.getUserTagsByOwner(
                                Calendar.getInstance().time.time / 1000
                            ),
                            ApiClient.pagedListConfig()
                        ).build()
                    } else {
                        // The query goes to the DAO as it is; no wildcards or escaping are added
                        // here.
                        val queryString = searchQueryVal
                        LivePagedListBuilder(
                            userTagDao.searchUserTagsByOwner(
                                Calendar.getInstance().time.time / 1000, queryString
                            ), ApiClient.pagedListConfig()
                        ).build()
                    }
                }
                // The lower bound is fixed by DateUtils, and the upper bound is the current
                // second.
                1 -> Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
                    if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                        LivePagedListBuilder(
                            userTagDao.getUserTagsInRange(
                                DateUtils.weekStartMillis, Calendar.getInstance()
                                    .time.time / 1000
                            ), ApiClient.pagedListConfig()
                        ).build()
                    } else {
                        val queryString = searchQueryVal
                        LivePagedListBuilder(
                            userTagDao.searchUserTagsInRange(
                                DateUtils.weekStartMillis,
                                Calendar.getInstance().time.time / 1000, queryString
                            ), ApiClient.pagedListConfig()
                        ).build()
                    }
                }
                // Unlike cases 1, 3 and 5, both bounds come from DateUtils.weekRange, so the
                // current time plays no part.
                2 -> Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
                    if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                        LivePagedListBuilder(
                            userTagDao.getUserTagsInRange(
                                DateUtils.weekRange[0], DateUtils.weekRange[1]
                            ),
                            ApiClient.pagedListConfig()
                        ).build()
                    } else {
                        val queryString = searchQueryVal
                        LivePagedListBuilder(
                            userTagDao.searchUserTagsInRange(
                                DateUtils.weekRange[0], DateUtils.weekRange[1], queryString
                            ), ApiClient.pagedListConfig()
                        ).build()
                    }
                }
                3 -> Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
                    if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                        LivePagedListBuilder(
                            userTagDao.getUserTagsInRange(
                                DateUtils.thisMonthStart, Calendar.getInstance().time.time / 1000
                            ),
                            ApiClient.pagedListConfig()
                        ).build()
                    } else {
                        val queryString = searchQueryVal
                        LivePagedListBuilder(
                            userTagDao.searchUserTagsInRange(
                                DateUtils.thisMonthStart,
                                Calendar.getInstance().time.time / 1000, queryString
                            ), ApiClient.pagedListConfig()
                        ).build()
                    }
                }
                // The end of this range is the start of the range in case 3, so the two months
                // meet with no gap.
                4 -> Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
                    if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                        LivePagedListBuilder(
                            userTagDao.getUserTagsInRange(
                                DateUtils.lastMonthStart,
                                DateUtils.thisMonthStart
                            ), ApiClient.pagedListConfig()
                        ).build()
                    } else {
                        val queryString = searchQueryVal
                        LivePagedListBuilder(
                            userTagDao.searchUserTagsInRange(
                                DateUtils.lastMonthStart,
                                DateUtils.thisMonthStart, queryString
                            ), ApiClient.pagedListConfig()
                        ).build()
                    }
                }
                5 -> Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
                    if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                        LivePagedListBuilder(
                            userTagDao.getUserTagsInRange(
                                DateUtils.thisYearStart, Calendar.getInstance().time.time / 1000
                            ), ApiClient.pagedListConfig()
                        ).build()
                    } else {
                        val queryString = searchQueryVal
                        LivePagedListBuilder(
                            userTagDao.searchUserTagsInRange(
                                DateUtils.thisYearStart,
                                Calendar.getInstance().time.time / 1000, queryString
                            ), ApiClient.pagedListConfig()
                        ).build()
                    }
                }
                // Cases 6 to 9 chain year starts: each range ends at the start of the next newer
                // one. For example, case 7 ends at lastYearStart, where case 6 begins.
                6 -> Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
                    if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                        LivePagedListBuilder(
                            userTagDao.getUserTagsInRange(
                                DateUtils.lastYearStart,
                                DateUtils.thisYearStart
                            ), ApiClient.pagedListConfig()
                        ).build()
                    } else {
                        val queryString = searchQueryVal
                        LivePagedListBuilder(
                            userTagDao.searchUserTagsInRange(
                                DateUtils.lastYearStart,
                                DateUtils.thisYearStart, queryString
                            ), ApiClient.pagedListConfig()
                        ).build()
                    }
                }
                7 -> Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
                    if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                        LivePagedListBuilder(
                            userTagDao.getUserTagsInRange(
                                DateUtils.twoYearsAgoStart,
                                DateUtils.lastYearStart
                            ), ApiClient.pagedListConfig()
                        ).build()
                    } else {
                        val queryString = searchQueryVal
                        LivePagedListBuilder(
                            userTagDao.searchUserTagsInRange(
                                DateUtils.twoYearsAgoStart,
                                DateUtils.lastYearStart, queryString
                            ), ApiClient.pagedListConfig()
                        ).build()
                    }
                }
                8 -> Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
                    if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                        LivePagedListBuilder(
                            userTagDao.getUserTagsInRange(
                                DateUtils.threeYearsAgoStart,
                                DateUtils.twoYearsAgoStart
                            ), ApiClient.pagedListConfig()
                        ).build()
                    } else {
                        val queryString = searchQueryVal
                        LivePagedListBuilder(
                            userTagDao.searchUserTagsInRange(
                                DateUtils.threeYearsAgoStart,
                                DateUtils.twoYearsAgoStart, queryString
                            ), ApiClient.pagedListConfig()
                        ).build()
                    }
                }
                9 -> Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
                    if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                        LivePagedListBuilder(
                            userTagDao.getUserTagsInRange(
                                DateUtils.fourYearsAgoStart,
                                DateUtils.threeYearsAgoStart
                            ), ApiClient.pagedListConfig()
                        ).build()
                    } else {
                        val queryString = searchQueryVal
                        LivePagedListBuilder(
                            userTagDao.searchUserTagsInRange(
                                DateUtils.fourYearsAgoStart,
                                DateUtils.threeYearsAgoStart, queryString
                            ), ApiClient.pagedListConfig()
                        ).build()
                    }
                }
                else -> Transformations.switchMap(searchQuery) { searchQueryVal: String? ->
                    if (searchQueryVal == null || searchQueryVal == "" || searchQueryVal == "%%") {
                        LivePagedListBuilder(
                            userTagDao.userTags,
                            ApiClient.pagedListConfig()
                        ).build()
                    } else {
                        val queryString = searchQueryVal
                        LivePagedListBuilder(
                            userTagDao.searchUserTags(queryString),
                            ApiClient.pagedListConfig()
                        ).build()
                    }
                }
            }
        )
    }
}

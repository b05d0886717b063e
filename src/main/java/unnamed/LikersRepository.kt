package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Liker
import io.reactivex.disposables.CompositeDisposable

/**
 * Likers of the account's posts in a chosen time range, filtered by searchQuery: "day" lists the
 * most likes first, "week" the least first, "month" the likers who don't follow the account.
 */
class LikersRepository(application: Application, disposables: CompositeDisposable) {

    private val dao = UserDataRoomDB.getInstance(application).mLikerDao()
    private val likers = MutableLiveData<LiveData<PagedList<Liker>>>()

    val searchQuery = MutableLiveData<String>()

    fun getLikers(): LiveData<LiveData<PagedList<Liker>>> = likers

    /** The account's followers, as stored by the last sync. */
    val followersCount: LiveData<Int> = UserDataRoomDB.getInstance(application).mFollowerDao().getFollowerCount()

    /** Runs the current search again, so the range lists take fresh bounds (the databases are userId's). */
    fun refresh(userId: Long) = searchQuery.postValue(searchQuery.value ?: "")

    fun setTimeRangeDay(position: Int) =
        likers.postValue(TimeRangeRepository.pagesInRange(searchQuery, position) { from, to, q -> dao.searchLikerSourceInRange(from, to, q) })

    fun setTimeRangeWeek(position: Int) =
        likers.postValue(TimeRangeRepository.pagesInRange(searchQuery, position) { from, to, q -> dao.searchRecentLikersInRange(from, to, q) })

    fun setTimeRangeMonth(position: Int) =
        likers.postValue(TimeRangeRepository.pagesInRange(searchQuery, position) { from, to, q -> dao.searchFollowLikersInRange(from, to, q) })
}

/*
 * Turns a search query into a paged list of pending follow requests. It also forwards the failure
 * messages of follow actions from RxBus. The query LiveData starts with no value, so the list
 * emits nothing until setSearchQuery is first called. Each new query rebuilds the paged source.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.FollowerPending
import io.reactivex.disposables.CompositeDisposable

/** The follow requests waiting for the account, searched like the other lists, and the actions' errors. */
class FollowerPendingViewModel(application: Application) : AndroidViewModel(application) {
    private val dao = UserDataRoomDB.getInstance(application).followerPendingDao()
    private val searchQuery = MutableLiveData<String>()
    private val disposables = CompositeDisposable()
    private val messageSource = MessageLiveData<String>()

    val errorMessage: LiveData<String> = messageSource

    val followerPendingList: LiveData<PagedList<FollowerPending>> = Transformations.switchMap(searchQuery) { query ->
        LivePagedListBuilder(if (query == "" || query == "%%") dao.getAllPending() else dao.searchPending(query),
            ApiClient.pagedListConfig()).build()
    }

    init {
        // Only FollowEvents whose type is in FAILURES pass their message on. postValue can be
        // called from any thread.
        disposables.add(RxBus.observe().subscribe {
            if (it is FollowEvent && it.type in FAILURES) messageSource.postValue(it.message)
        })
    }

    fun setSearchQuery(input: String) {
        searchQuery.value = input
    }

    override fun onCleared() {
        super.onCleared()
        // The bus subscription lives until the view model is cleared.
        disposables.clear()
    }

    companion object {
        private val FAILURES = setOf("accept_follow_failed", "un_follow_failed", "cancel_follow_failed", "follow_failed", "remove_failed", "wait_few_minute")
    }
}

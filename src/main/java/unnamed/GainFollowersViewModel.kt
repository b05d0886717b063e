/*
 * Exposes the paged gained-follower list and its search query from GainFollowerRepository. It also
 * turns failure FollowEvents from the bus into errorMessage posts, through a subscription made in
 * init and cleared in onCleared.
 */
package unnamed

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList

import com.privoto.analytics.model.GainFollower

import io.reactivex.disposables.CompositeDisposable

class GainFollowersViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = GainFollowerRepository(application)

    //region Fields
    private val disposables = CompositeDisposable()

    private val messageSource = MessageLiveData<String>()

    val errorMessage: LiveData<String> by lazy { messageSource }
    //endregion

    init {
        subscribeToFailures()
    }

    /**
     * This is read once at construction, so it stays the LiveData the repository held then;
     * filtering goes through setSearchQuery.
     */
    val gainFollowerList: LiveData<PagedList<GainFollower>> = repository.getGainFollowers

    fun setSearchQuery(input: String) {
        repository.searchQuery.value = input
    }

    private fun subscribeToFailures() {
        disposables.add(
                RxBus.observe().subscribe {
                    if (it is FollowEvent) {
                        // Only these six failure types post their message; other types are
                        // ignored.
                        when (it.type) {
                            "accept_follow_failed", "un_follow_failed", "cancel_follow_failed", "follow_failed", "remove_failed", "wait_few_minute" ->
                                messageSource.postValue(it.message)
                        }
                    }
                }
        )
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}

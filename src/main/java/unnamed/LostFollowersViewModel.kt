/*
 * Exposes a paged list of lost followers from LostFollowerRepository and forwards search text to
 * it. At construction it subscribes to RxBus and turns failed follow actions into messages on
 * errorMessage. That subscription lives in a CompositeDisposable that onCleared clears.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.privoto.analytics.model.LostFollower
import io.reactivex.disposables.CompositeDisposable

class LostFollowersViewModel(application: Application) : AndroidViewModel(application) {
    private val lostFollowerRepository = LostFollowerRepository(application)
    private val disposables = CompositeDisposable()
    private val queryLiveData = MessageLiveData<String>()

    /**
     * Initializers run in declaration order, so this block must stay below disposables and
     * queryLiveData, which it uses.
     */
    init {
        subscribeToErrors()
    }

    val lostFollowers: LiveData<PagedList<LostFollower>> = lostFollowerRepository.lostFollowerList

    fun search(input: String) {
        lostFollowerRepository.searchQuery.value = input
    }

    private fun subscribeToErrors() {
        disposables.add(RxBus.observe().subscribe {
            // Events that are not FollowEvent are ignored.
            if (it is FollowEvent){

                // Only these six failure types post their message; any other type is dropped.
                when(it.type){
                    "accept_follow_failed" -> queryLiveData.postValue(it.message)
                    "follow_failed" -> queryLiveData.postValue(it.message)
                    "un_follow_failed" -> queryLiveData.postValue(it.message)
                    "remove_failed" -> queryLiveData.postValue(it.message)
                    "wait_few_minute" -> queryLiveData.postValue(it.message)
                    "cancel_follow_failed" -> queryLiveData.postValue(it.message)
                }

            }
        })
    }

    private val errorMessageLazy by lazy {
        queryLiveData
    }
    /**
     * Read-only view of the message LiveData, so only the bus subscription can emit.
     */
    val errorMessage: LiveData<String> get() = errorMessageLazy


    override fun onCleared() {
        super.onCleared()
        // Stops the bus subscription so no more messages are posted.
        disposables.clear()
    }

}

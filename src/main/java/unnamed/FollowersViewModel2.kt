/*
 * Gives the UI the Follower pages from a FollowingRepository, passes search text to it, and
 * reports follow-related failures. At construction it subscribes to RxBus. A FollowEvent whose
 * type is one of six failure or wait strings has its message posted to errorLiveData, which the UI
 * reads as inputLiveData. The subscription is held in disposables until onCleared.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.privoto.analytics.model.Follower
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class FollowersViewModel2(application: Application) : AndroidViewModel(application) {
    private val repository = FollowingRepository(application)
    private val disposables = CompositeDisposable()
    private val followers = repository.followerPages

    private val errorLiveData= MessageLiveData<String>()
    val inputLiveData: LiveData<String> by lazy {
        errorLiveData
    }
    /**
     * Kotlin runs initializers in declaration order, so disposables and errorLiveData above are
     * already set when subscribeErrors runs; moving this block above them would hit uninitialized
     * fields.
     */
    init {
        subscribeErrors()
    }

    fun setInput(input: String) {
        repository.searchQuery.value = input
    }

    fun getFollowers(): LiveData<PagedList<Follower>> = followers



    private fun subscribeErrors(){
        // postValue can be called from any thread, which matters because this subscription sets no
        // scheduler and runs on whatever thread RxBus emits from.
        disposables.add(RxBus.observe().subscribe( Consumer { event ->
            if (event is FollowEvent) {
                // Every listed type posts the same way; for example, a FollowEvent of type
                // follow_failed posts its message. Other types and non-FollowEvent items are
                // ignored.
                when (event.type) {
                    "accept_follow_failed" -> {
                        errorLiveData.postValue(event.message)
                    }
                    "un_follow_failed" -> {
                        errorLiveData.postValue(event.message)
                    }
                    "cancel_follow_failed" -> {
                        errorLiveData.postValue(event.message)
                    }
                    "follow_failed" -> {
                        errorLiveData.postValue(event.message)
                    }
                    "remove_failed" -> {
                        errorLiveData.postValue(event.message)
                    }
                    "wait_few_minute" -> {
                        errorLiveData.postValue(event.message)
                    }
                }
            }
        }))
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the bus subscription so a cleared view model no longer posts messages.
        disposables.clear()
    }
}

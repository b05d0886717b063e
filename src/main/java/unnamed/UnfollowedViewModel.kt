/*
 * Gives the UI the YouUnFollowed pages from a YouUnFollowedRepository, forwards search text to it,
 * and relays follow-related failures. The init block subscribes to RxBus. Each FollowEvent with
 * one of six listed type strings has its message posted to errorLiveData, which is exposed
 * read-only as inputLiveData. onCleared disposes the subscription.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.privoto.analytics.model.YouUnFollowed
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class UnfollowedViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = YouUnFollowedRepository(application)
    private val disposables = CompositeDisposable()
    private val unfollowed = repository.unFollowedUsers

    private val errorLiveData= MessageLiveData<String>()
    val inputLiveData: LiveData<String> by lazy {
        errorLiveData
    }
    /**
     * This block must stay below disposables and errorLiveData, because property initializers and
     * init blocks run top to bottom.
     */
    init {
        subscribeErrors()
    }

    fun setInput(input: String) {
        repository.searchQuery.value = input
    }

    fun getUnfollowed(): LiveData<PagedList<YouUnFollowed>> = unfollowed



    private fun subscribeErrors(){
        // No scheduler is set on this subscription, so the events may arrive off the main thread.
        // postValue handles that by delivering to observers on the main thread.
        disposables.add(RxBus.observe().subscribe( Consumer { event ->
            if (event is FollowEvent) {
                // All six branches do the same thing. For example, an event of type
                // wait_few_minute posts its message, and an unlisted type posts nothing.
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
        // Clearing the container ends the RxBus subscription made in init.
        disposables.clear()
    }
}

/*
 * Exposes paged Following results from FollowingRepository, driven by a search string passed to
 * setInput, and forwards follow-related failure messages from RxBus to a LiveData read through
 * getErrors. The bus subscription starts at construction and is released in onCleared.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.privoto.analytics.model.Following
import io.reactivex.disposables.CompositeDisposable

class FollowingViewModel2(application : Application) : AndroidViewModel(application) {

    private val followingRepository = FollowingRepository(application)
    private val disposables: CompositeDisposable = CompositeDisposable()
    private val errorMessages = MessageLiveData<String>()

    /**
     * Read once at construction, so every getFollowing call returns the same LiveData instance.
     */
    private val following: LiveData<PagedList<Following>> = followingRepository.followingSearchPages

    fun getFollowing() : LiveData<PagedList<Following>> {
        return following
    }

    fun setInput(input: String) {
        followingRepository.searchQuery.value = input
    }

    /**
     * Property initializers and init blocks run in declaration order, so errorMessages and
     * disposables already exist when subscribeErrors runs here.
     */
    init {
        subscribeErrors()
    }

    /**
     * Declared after init, but it is lazy, so it is only read on the first getErrors call.
     */
    private val errorsSource: LiveData<String> by lazy {
        errorMessages
    }

    private fun subscribeErrors() {
        disposables.add(RxBus.observe().subscribe {
            if (it is FollowEvent) {
                // Only these six types are forwarded; other FollowEvent types and non-FollowEvent items
                // are dropped.
                when(it.type) {
                    "wait_few_minute" -> errorMessages.postValue(it.message)
                    "un_follow_failed" -> errorMessages.postValue(it.message)
                    "follow_failed" -> errorMessages.postValue(it.message)
                    "remove_failed" -> errorMessages.postValue(it.message)
                    "cancel_follow_failed" -> errorMessages.postValue(it.message)
                    "accept_follow_failed" -> errorMessages.postValue(it.message)
                }
            }
        })
    }

    fun getErrors(): LiveData<String> {
        return errorsSource
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes the bus subscription and leaves the container usable.
        disposables.clear()
    }
}

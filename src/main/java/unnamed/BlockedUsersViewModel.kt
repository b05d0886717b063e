/*
 * Exposes the paged UserBlockMe list held by a UserBlockMeRepository and passes search text into
 * that repository's searchQuery value. The list LiveData is read once at construction, and the
 * same object is returned to every caller.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.privoto.analytics.model.UserBlockMe
import io.reactivex.disposables.CompositeDisposable

class BlockedUsersViewModel(application: Application) : AndroidViewModel(application) {
    private val disposables = CompositeDisposable()
    private val repository = UserBlockMeRepository(application)
    private val blockedUsers = repository.blockedUsers

    fun setInput(input: String) {
        repository.searchQuery.value = input
    }

    fun getBlockedUsers(): LiveData<PagedList<UserBlockMe>> = blockedUsers

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}

/*
 * Backs a dashboard screen by exposing LiveData counts, the user, the login state and stories
 * taken straight from seven repositories, and by refreshing those repositories for one user id. A
 * single CompositeDisposable is handed to five repositories when they are built and to a sixth
 * when it refreshes. onCleared empties it, so Rx work they registered ends with the ViewModel.
 * refreshAll runs the six refreshes in parallel on the IO dispatcher and returns only after all of
 * them finish.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.privoto.analytics.model.User
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class DashboardViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Shared by most repositories below and cleared only in onCleared, so it must outlive every
     * subscription they add.
     */
    private val disposables = CompositeDisposable()
    private val sessionRepository = UserInfoLoader(ApiClient.create(), disposables)
    private val userRepository = UserRepository(application)
    private val accountRepository = LikersRepository(application, disposables)
    private val dynamicsRepository = TimeRangeRepository(application, disposables)
    private val storyRepository = UserTagRangeRepository(application, disposables)
    private val settingsRepository = FollowerRepository(application)
    private val unfollowRepository = UnfollowRepository(application, disposables)

    /**
     * These fields read the repositories' own LiveData directly, so a refresh updates them without
     * any code here.
     */
    val followersCount: LiveData<Int> = accountRepository.followersCount
    val followingCount: LiveData<Int> = dynamicsRepository.followingCount
    val postsCount: LiveData<Int> = storyRepository.getTagCount
    val user: LiveData<User> = userRepository.getUser()
    val loggedIn: LiveData<Boolean> = settingsRepository.observeFollowingState()
    val unreadCount: LiveData<Int> = unfollowRepository.unreadCount
    val notificationCount: LiveData<Int> = sessionRepository.getNotificationCount()
    val storyCount: LiveData<Int> = sessionRepository.getStoryCount()
    val stories = sessionRepository.getStories()

    // Blocks the caller until every repository has finished refreshing
    fun refreshAll(userId: Long) = runBlocking {
        // The jobs run in viewModelScope, not in runBlocking's scope, so runBlocking only waits on
        // joinAll; cancelling the ViewModel cancels them.
        joinAll(
            viewModelScope.launch(Dispatchers.IO) { accountRepository.refresh(userId) },
            viewModelScope.launch(Dispatchers.IO) { dynamicsRepository.refresh(userId) },
            viewModelScope.launch(Dispatchers.IO) { storyRepository.refreshTagCount(userId) },
            viewModelScope.launch(Dispatchers.IO) { sessionRepository.refresh(userId) },
            viewModelScope.launch(Dispatchers.IO) { settingsRepository.refreshFollowingState(userId, disposables) },
            viewModelScope.launch(Dispatchers.IO) { unfollowRepository.refresh(userId) }
        )
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes current subscriptions but leaves the container reusable.
        disposables.clear()
    }
}

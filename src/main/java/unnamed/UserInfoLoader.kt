package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.privoto.analytics.model.story24h.Item
import com.privoto.analytics.model.User
import com.privoto.analytics.view.activity.MainActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Loads one user's profile and publishes the result and its status separately through user and
 * status.
 */
class UserInfoLoader(
    private val apiService: ApiService,
    private val disposables: CompositeDisposable
) {
    private val userData = MessageLiveData<User>()
    private val statusData = MessageLiveData<String>()

    val user: LiveData<User>
        get() = userData

    val status: LiveData<String>
        get() = statusData

    private val storiesData = MutableLiveData<List<Item>>()
    private val notificationCountData = MutableLiveData<Int>()

    /** The user's current story items, loaded by refresh. */
    fun getStories(): LiveData<List<Item>> = storiesData

    fun getStoryCount(): LiveData<Int> = Transformations.map(storiesData) { it.size }

    /** The pending follow requests of the first page, loaded by refresh. */
    fun getNotificationCount(): LiveData<Int> = notificationCountData

    /** Loads the user's profile (loadUser), current stories and pending requests; errors go to status. */
    fun refresh(userId: Long) {
        loadUser(userId)
        disposables.add(apiService.getStory(userId.toString()).subscribeOn(Schedulers.io())
            .subscribe({ storiesData.postValue(it.reel?.items ?: emptyList()) }, { statusData.postValue(it.message) }))
        disposables.add(apiService.getPendingRequests("").subscribeOn(Schedulers.io())
            .subscribe({ notificationCountData.postValue(it.users.size) }, { statusData.postValue(it.message) }))
    }

    /**
     * status gets "loading", then "loaded" or "failed". On a request error it gets the throwable's
     * message instead ("failed" when it has none), so observers can see other strings.
     */
    fun loadUser(id: Long) {
        try {
            statusData.postValue("loading")
            val subscribe = apiService.getUserInfo(id.toString())
                .subscribeOn(Schedulers.io())
                .subscribe({ user: com.privoto.analytics.model.user.User ->
                    if (user.status == "ok") {
                        // A null full name, follower or following count, private or verified flag
                        // defaults to "", 0 or false. The device id comes from MainActivity.
                        userData.postValue(
                            User(
                                user.user.pk,
                                user.user.username,
                                user.user.fullName ?: "",
                                user.user.profilePicUrl,
                                user.user.followerCount ?: 0,
                                user.user.followingCount ?: 0,
                                MainActivity.syncTag,
                                user.user.isPrivate ?: false,
                                user.user.isVerified ?: false
                            )
                        )
                        statusData.postValue("loaded")
                    } else {
                        // A non-ok status reports only "failed", with no detail.
                        statusData.postValue("failed")
                    }
                }, { throwable: Throwable ->
                    statusData.postValue(throwable.message ?: "failed")
                })
            disposables.add(subscribe)
        } catch (e: Exception) {
            statusData.postValue("failed")
        }
    }
}

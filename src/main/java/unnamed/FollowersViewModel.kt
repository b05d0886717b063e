/*
 * Routes RxBus events to repository writes and screen messages for the follower lists. One
 * subscription, in every instance, posts the text of failed follow actions to errorMessage. The
 * other acts only in the instance held in actionHandler: it runs row actions through
 * UserActionManager and turns their outcome events into flag and list changes in
 * CommentRepository. PostEvents and the finish_activity string are forwarded by every instance.
 * swapUser, addUser and logout post a loading, loaded, result sequence on getMessage(), and
 * onCleared drops the subscriptions and gives up the handler role.
 */
package unnamed

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.FollowerCache
import com.privoto.analytics.model.Following
import com.privoto.analytics.model.GainFollower
import com.privoto.analytics.model.LostFollower
import com.privoto.analytics.model.User
import com.privoto.analytics.model.UserCommon
import com.privoto.analytics.model.YouUnFollowed
import com.privoto.analytics.view.activity.LoginActivity
import com.privoto.analytics.view.activity.MainActivity
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Turns bus events into repository updates and UI messages. The bus subscriptions, plus
 * anything acceptRequest adds to the same disposables, lives until onCleared.
 */
class FollowersViewModel(application: Application) : AndroidViewModel(application) {
    private var disposables = CompositeDisposable()
    /**
     * Supplies the account list and the current user; the follower lists and per-user flags live
     * in followingRepository below.
     */
    private val followersRepository: UserRepository =
        UserRepository(application)
    private val followingRepository: CommentRepository =
        CommentRepository(application)
    private val actionRepository: UserActionManager =
        UserActionManager(ApiClient.create(), application)
    /**
     * Carries the command strings loading, loaded, swap_failed, swap_success, add_success, the two
     * logout results and finish_activity.
     */
    private val messageLiveData = MutableLiveData<String>()
    /**
     * Gets every PostEvent from the bus in every instance, not just in the action handler.
     */
    private val stateLiveData = MutableLiveData<PostEvent>()
    val state: LiveData<PostEvent> by lazy { stateLiveData }
    private val followersLiveData: LiveData<List<User>> by lazy { followersRepository.getAllUsers() }
    fun getUsers(): LiveData<List<User>> = followersLiveData
    fun getMessage(): LiveData<String> = messageLiveData
    val user: LiveData<User> by lazy { followersRepository.getUser() }


    //region Fields
    private val messageSource = MessageLiveData<String>()

    val errorMessage: LiveData<String> by lazy { messageSource }
    //endregion

    init {
        // Properties and init blocks run in source order, so disposables and messageSource already
        // exist here, and this subscription is made before the one in the second init.
        subscribeToFailures()
    }

    /**
     * These are getters, so each read returns whatever the repository holds at that moment.
     */
    val followers: LiveData<PagedList<Follower>> get() = followingRepository.followers
    val notFollowers: LiveData<PagedList<Follower>> get() = followingRepository.notFollowers

    fun setSearchQuery(input: String) {
        followingRepository.searchQuery.value = input
    }

    private fun subscribeToFailures() {
        disposables.add(
                RxBus.observe().subscribe {
                    // This is not gated by actionHandler, so every live instance posts the same
                    // message. Only the six failure types listed reach errorMessage; other types
                    // are ignored.
                    if (it is FollowEvent) {
                        when (it.type) {
                            "accept_follow_failed", "un_follow_failed", "cancel_follow_failed", "follow_failed", "remove_failed", "wait_few_minute" ->
                                messageSource.postValue(it.message)
                        }
                    }
                }
        )
    }

    init {
        // The first instance built while no handler is set takes the role. Later instances stay
        // passive even after it is released, until one is built while the slot is null.
        if (actionHandler == null) actionHandler = this
        // subscribeToBus does not suspend, so runBlocking just runs it on the constructing thread
        // before init returns.
        runBlocking {
            subscribeToBus()
        }
    }

    private fun subscribeToBus() {
        disposables.add(
            RxBus.observe()
                .subscribe { e ->
                    if (e is ActionEvent && actionHandler === this) {
                        handleFollowAction(e)
                    }
                    if (e is FollowEvent && actionHandler === this) {
                        Log.d("State=", "sate=" + e.type + ";" + e.user.id + "; " + e.message)
                        // The type is the outcome string. Every failure, and any unknown string, only
                        // clears the processing flag through removeUserById, which deletes
                        // nothing.
                        when (e.type) {
                            "un_follow_success" -> {
                                applyUnfollowState(e.user)
                                Analytics.logEvent(getApplication(), "unfollow_success")
                            }
                            "un_follow_failed" -> {
                                removeUserById(e.user.id)
                                Analytics.logEvent(getApplication(), "unfollow_failed", e.message.toString())
                            }
                            "remove_success" -> {
                                applyLostFollower(e.user)
                                Analytics.logEvent(getApplication(), "remove_success")
                            }
                            "remove_failed" -> {
                                removeUserById(e.user.id)
                                Analytics.logEvent(getApplication(), "remove_failed", e.message.toString())
                            }
                            "follow_success" -> {
                                applyFollowState(e.user)
                                Analytics.logEvent(getApplication(), "follow_success")
                            }
                            "follow_failed" -> {
                                removeUserById(e.user.id)
                                Analytics.logEvent(getApplication(), "follow_failed", e.message.toString())
                            }
                            "cancel_follow_success" -> {
                                applyFollowerRemoval(e.user)
                                // Cancel outcomes are logged under the unfollow event names.
                                Analytics.logEvent(getApplication(), "unfollow_success")
                            }
                            "cancel_follow_failed" -> {
                                removeUserById(e.user.id)
                                Analytics.logEvent(getApplication(), "unfollow_failed", e.message.toString())
                            }
                            "accept_follow_failed" -> {
                                removeUserById(e.user.id)
                                Analytics.logEvent(getApplication(), "accept_failed", e.message.toString())
                            }
                            "wait_few_minute" -> {
                                removeUserById(e.user.id)
                                // This is logged as a follow failure with wait_few_minute as its
                                // detail.
                                Analytics.logEvent(getApplication(), "follow_failed", "wait_few_minute")
                            }
                            "requested" -> {
                                // A pending follow request is logged as follow_success.
                                applyRequestedState(e.user)
                                Analytics.logEvent(getApplication(), "follow_success")
                            }
                            else -> {
                                removeUserById(e.user.id)
                            }
                        }
                    }
                    if (e is AcceptEvent && actionHandler === this) {
                        handleAcceptEvent(e)
                        Analytics.logEvent(getApplication(), "accept_success")
                    }
                    // These two branches run in every instance, whatever actionHandler holds.
                    if (e is PostEvent) {
                        stateLiveData.postValue(e)
                    }
                    if (e is String) {//message
                        // Any other string on the bus is dropped.
                        if (e == "finish_activity") {
                            messageLiveData.postValue("finish_activity")
                        }
                    }
                }
        )
    }

    /**
     * Flags the row as processing, waits for that write, pauses 100 ms, then starts the action.
     * The outcome arrives later as a FollowEvent or AcceptEvent handled in subscribeToBus. An
     * action string not listed here sets the flag and starts nothing.
     */
    private fun handleFollowAction(e: ActionEvent) {
        viewModelScope.launch(Dispatchers.Main) {
            // mark the user as busy before running the action
            launch(Dispatchers.Main) {
                followingRepository.setProcessing(e.user.id, true)
            }.join()
            delay(100)
            when (e.action) {
                "follow" -> {
                    actionRepository.follow(e.user)
                    // Ad set-up and analytics run on IO after the follow call returns; the cancel,
                    // accept and remove branches log on Main instead.
                    withContext(Dispatchers.IO) {
                        AdLoader.initAds(getApplication(), "it_follow")
                        Analytics.logEvent(getApplication(), "follow_click")
                    }
                }
                "un_follow" -> {
                    actionRepository.unfollow(e.user)
                    withContext(Dispatchers.IO) {
                        AdLoader.initAds(getApplication(), "it_unfollow")
                        Analytics.logEvent(getApplication(), "unfollow_click")
                    }
                }
                "cancel" -> {
                    actionRepository.cancelRequest(e.user)
                    Analytics.logEvent(getApplication(), "unfollow_click")
                }
                "accept" -> {
                    actionRepository.acceptRequest(e.user.id, disposables)
                    Analytics.logEvent(getApplication(), "accept_click")
                }
                "remove" -> {
                    actionRepository.removeFollower(e.user)
                    Analytics.logEvent(getApplication(), "remove_click")
                }
            }
        }
    }

    private fun removeUserById(id: Long) {
        // This runs in its own coroutine on Main, so the caller returns before the flag is
        // cleared.
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setProcessing(id, false)
        }
    }

    /**
     * Six independent coroutines run on Main. They are dispatched in launch order but none waits
     * for another, so if a repository call suspends, later writes for the same id can finish
     * before earlier ones.
     */
    private fun applyFollowState(e: UserCommon) {
        viewModelScope.launch(Dispatchers.Main) {
            // The booleans are passed by position: true, the event's requestedByViewer, then
            // false.
            followingRepository.addFollowing(Following(e.id, e.username, e.fullName, e.profilePicUrl, true, e.requestedByViewer,
                false))
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setAccepted(e.id, true)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setFollowed(e.id, true)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setRequested(e.id, true)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setFollower(e.id, true)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.removeFollowing(e.id)
        }

    }

    /**
     * Sets five flags to true for the id, each in its own coroutine, and unlike the follow and
     * unfollow paths it adds no row.
     */
    private fun applyRequestedState(e: UserCommon) {
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setMuted(e.id, true)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setRemoved(e.id, true)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setMutual(e.id, true)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setUnfollowed(e.id, true)
        }

        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setNonFollower(e.id, true)
        }
    }


    /**
     * This is the unfollow counterpart of applyFollowState: it records a YouUnFollowed row, clears
     * the accepted, followed and requested flags, removes the follower and calls clearFollowing
     * with false.
     */
    private fun applyUnfollowState(e: UserCommon) {
        viewModelScope.launch(Dispatchers.Main) {
            // The booleans are passed by position: false, the event's requestedByViewer, then
            // true.
            followingRepository.addYouUnFollowed(YouUnFollowed(e.id, e.username, e.fullName, e.profilePicUrl, false, e.requestedByViewer,
                true))
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setAccepted(e.id, false)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setFollowed(e.id, false)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.setRequested(e.id, false)
        }

        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.removeFollower(e.id)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.clearFollowing(e.id, false)
        }
    }

    /**
     * Calls five apply methods, each with the id and false, false, in separate coroutines.
     */
    private fun applyFollowerRemoval(e: UserCommon) {
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.applyFollow(e.id, false, false)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.applyRequest(e.id, false, false)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.applyUnfollow(e.id, false, false)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.applyRemove(e.id, false, false)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.applyBlock(e.id, false, false)
        }
    }

    /**
     * Removes the user and its cached copy, then records a LostFollower that keeps the event's
     * followedByViewer and requestedByViewer values.
     */
    private fun applyLostFollower(e: UserCommon) {
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.removeUser(e.id)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.removeCachedUser(e.id)
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.addLostFollower(
                LostFollower(e.id, e.username, e.fullName, e.profilePicUrl, e.followedByViewer, e.requestedByViewer, false, true))
        }

    }

    /**
     * Handles an accepted request: it adds the user as Follower and GainFollower, clears the
     * follower entry and drops the pending request, each in its own coroutine.
     */
    private fun handleAcceptEvent(e: AcceptEvent) {
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.addFollower(Follower(e.user.id, e.user.username, e.user.fullName, e.user.profilePicUrl, e.followedByViewer, e.requestedByViewer, false))
        }
        viewModelScope.launch(Dispatchers.Main) {
            // This is checked when the coroutine runs, not when the event arrives; no
            // FollowerCache row is added while MainActivity.isAddAccount() returns true.
            if (!MainActivity.isAddAccount()) {
                followingRepository.addFollowerCache(FollowerCache(e.user.id, e.user.username, e.user.fullName, e.user.profilePicUrl, e.followedByViewer, e.requestedByViewer))
            }
        }
        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.addGainFollower(GainFollower(e.user.id, e.user.username, e.user.fullName,
                e.user.profilePicUrl, e.followedByViewer, e.requestedByViewer, false, true))
        }

        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.clearFollower(e.user.id)
        }

        viewModelScope.launch(Dispatchers.Main) {
            followingRepository.removeFollowRequest(e.user.id)
        }
    }

    /**
     * Posts loading, then either posts swap_failed when u is already current, or stores u's id (0
     * if null) and waits one second. After that job is joined it posts loaded and swap_success in
     * both cases.
     */
    fun swapUser(u: User) {
        viewModelScope.launch(Dispatchers.Main) {
            launch(Dispatchers.Main) {
                messageLiveData.postValue("loading")
                // A null id skips the equality check and goes to the swap branch.
                if (u.id != null && DisplayUtils.currentUserId() == u.id) {
                    messageLiveData.postValue("swap_failed")
                } else {
                    DisplayUtils.setCurrentUserId(u.id ?: 0L)
                    delay(1000)
                }
            }.join()
            // postValue keeps only the latest pending value until the main thread delivers it, so
            // back-to-back posts like these may reach observers as just the last one.
            messageLiveData.postValue("loaded")
            messageLiveData.postValue("swap_success")
        }
    }

    /**
     * This only shows progress: it posts loading, waits one second, then posts loaded and
     * add_success, and no account data changes here.
     */
    fun addUser() {
        viewModelScope.launch(Dispatchers.Main) {
            val job = launch(Dispatchers.Main) {
                messageLiveData.postValue("loading")
                delay(1000)
            }
            joinAll(job)
            messageLiveData.postValue("loaded")
            messageLiveData.postValue("add_success")
        }
    }

    fun logout() {
        // noUser is written inside the job and read after joinAll, so the join makes the result
        // visible before the message is chosen.
        var noUser = false
        viewModelScope.launch(Dispatchers.Main) {
            val job = launch(Dispatchers.Main) {
                messageLiveData.postValue("loading")
                // The outgoing account id is kept in LoginActivity.timestamp before the current id
                // is replaced.
                LoginActivity.timestamp = Hawk.get("id_user_current", 0L)
                val c = followersRepository.getUsers()
                // Every stored user must have a non-null id or the !! throws; the result is -1
                // when the current id is not in the list.
                val currentPosition = c.indexOfFirst { user -> user.id!! == Hawk.get("id_user_current", 0L) }

                // Picks a neighbour as the new current account. With accounts [A, B, C] and C
                // current, the position is 2, so B takes over; with A current, B also takes over.
                // The size-2 branch picks c[0], the same account the last branch would pick. The
                // chosen user's username must be non-null.
                if (currentPosition != -1 && c.size > 1) {
                    val username: String
                    if (currentPosition == 0) {
                        username = c[1].username!!
                        Hawk.put("id_user_current", c[1].id)
                    } else {
                        if (currentPosition == c.size - 1 && c.size == 2) {
                            username = c[0].username!!
                            Hawk.put("id_user_current", c[0].id)
                        } else {
                            username = c[currentPosition - 1].username!!
                            Hawk.put("id_user_current", c[currentPosition - 1].id)
                        }
                    }
                    Hawk.put("username_user_current", username)
                } else {
                    // This branch runs when the current id is missing or there is only one
                    // account, so there is no account to fall back to.
                    noUser = true
                }
                // This runs in both cases, after any new current account has been written to Hawk.
                DisplayUtils.clearSession(getApplication())
                delay(1000)
            }
            joinAll(job)
            messageLiveData.postValue("loaded")
            if (noUser) {
                messageLiveData.postValue("logout_with_no_user_success")
            } else {
                messageLiveData.postValue("logout_with_have_user_success")
            }
        }

    }


    /**
     * The handler slot is freed only if this instance holds it, so clearing a passive instance
     * leaves the active one in place.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        if (actionHandler === this) actionHandler = null
    }


    companion object {
        /** The instance that runs the row actions and their database updates, so each runs once
         *  while several screens hold this model. */
        @Volatile
        private var actionHandler: FollowersViewModel? = null
    }
}

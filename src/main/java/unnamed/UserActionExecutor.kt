package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.privoto.analytics.model.UserCommon
import com.privoto.analytics.model.friendship.Friendship
import com.privoto.analytics.model.user.UserX
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/** The app's subscriptions that outlive a screen (the row actions' API calls). */
private val appDisposables = CompositeDisposable()

fun getDisposable(context: Context): CompositeDisposable = appDisposables

/**
 * Runs the row actions against the friendship endpoints and posts each outcome on RxBus:
 * FollowEvent(user, "<action>_success" / "<action>_failed" with the API's message, "requested"
 * for a follow that waits for a private account, "wait_few_minute" when rate limited), or
 * AcceptEvent for an accepted request.
 */
class UserActionExecutor(private val api: ApiService) {
    private val disposables = CompositeDisposable()
    private val state = MutableLiveData<ViewerUpdate>()

    val actionState: LiveData<ViewerUpdate> get() = state

    /** Follows the user. */
    fun follow(user: UserCommon) {
        disposables.add(run(user, "follow", api.follow(user.id.toString())) { f ->
            if (f.friendshipStatus?.outgoingRequest == true) FollowEvent(user, "requested", f.message)
            else FollowEvent(user, "follow_success", f.message)
        })
    }

    /** Cancels the follow request sent to the user. */
    fun cancelRequest(user: UserCommon, disposables: CompositeDisposable) {
        disposables.add(run(user, "cancel_follow", api.unfollow(user.id.toString())) { FollowEvent(user, "cancel_follow_success", it.message) })
    }

    /** Unfollows the user. */
    fun unfollow(user: UserCommon, disposables: CompositeDisposable) {
        disposables.add(run(user, "un_follow", api.unfollow(user.id.toString())) { FollowEvent(user, "un_follow_success", it.message) })
    }

    /** Removes the user from the account's followers. */
    fun removeFollower(user: UserCommon) {
        disposables.add(run(user, "remove", api.removeFollower(user.id.toString())) { FollowEvent(user, "remove_success", it.message) })
    }

    /** Accepts the user's follow request; the profile is read for the AcceptEvent. */
    fun acceptRequest(id: Long, disposables: CompositeDisposable) {
        val user = UserCommon(id, null, null, null, false, false)
        val accept = api.acceptRequest(id.toString()).flatMap<Pair<Friendship, UserX?>> { f ->
            if (f.status != "ok") Single.just(Pair(f, null))
            else api.getUserInfo(id.toString()).map { Pair(f, it.user) }
        }
        disposables.add(accept.subscribeOn(Schedulers.io()).subscribe({ (f, u) ->
            val status = f.friendshipStatus
            if (u == null) fail(user, "accept_follow", f.message)
            else done(AcceptEvent(UserCommon(id, u.username, u.fullName, u.profilePicUrl, status?.following == true,
                status?.outgoingRequest == true), status?.following == true, status?.outgoingRequest == true))
        }, { fail(user, "accept_follow", it) }))
    }

    private fun run(user: UserCommon, action: String, call: Single<Friendship>, success: (Friendship) -> Any): Disposable =
        call.subscribeOn(Schedulers.io()).subscribe({ f ->
            if (f.status == "ok") done(success(f)) else fail(user, action, f.message)
        }, { fail(user, action, it) })

    private fun done(event: Any) {
        state.postValue(ViewerUpdate("loaded", null))
        RxBus.get().onNext(event)
    }

    private fun fail(user: UserCommon, action: String, error: Throwable) {
        val http = error as? HttpException
        val body = http?.response()?.errorBody()?.string()
        val message = body?.let { runCatching { Gson().fromJson(it, Friendship::class.java)?.message }.getOrNull() }
        fail(user, action, message ?: error.message, http?.code())
    }

    private fun fail(user: UserCommon, action: String, message: String?, code: Int? = null) {
        state.postValue(ViewerUpdate("failed", message))
        val limited = code == 429 || message?.contains("wait a few minutes", true) == true
        RxBus.get().onNext(FollowEvent(user, if (limited) "wait_few_minute" else "${action}_failed", message))
    }
}

/*
 * Gives callers one object, tied to a Context, for follow, unfollow, request and follower actions.
 * Each is forwarded to a single UserActionExecutor, whose actionState is exposed as it is.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import com.privoto.analytics.model.UserCommon
import io.reactivex.disposables.CompositeDisposable

/**
 * Delegates to UserActionExecutor. follow and removeFollower use the executor's own
 * subscriptions, while the other actions pass getDisposable(context).
 */
class UserActionManager(
    apiService: ApiService,
    private val context: Context
) {
    private val actions = UserActionExecutor(apiService)

    val actionState: LiveData<ViewerUpdate> get() = actions.actionState

    fun follow(user: UserCommon) = actions.follow(user)

    /**
     * The overloads that take disposables let a caller own the subscription instead of using
     * getDisposable(context).
     */
    fun cancelRequest(user: UserCommon) = actions.cancelRequest(user, getDisposable(context))

    fun unfollow(user: UserCommon) = actions.unfollow(user, getDisposable(context))

    fun removeFollower(user: UserCommon) = actions.removeFollower(user)

    fun cancelRequest(user: UserCommon, disposables: CompositeDisposable) = actions.cancelRequest(user, disposables)

    fun acceptRequest(id: Long, disposables: CompositeDisposable) = actions.acceptRequest(id, disposables)
}

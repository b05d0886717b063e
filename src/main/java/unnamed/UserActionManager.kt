package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import com.privoto.analytics.model.UserCommon
import io.reactivex.disposables.CompositeDisposable

/**
 * Delegates to UserActionExecutor. blockUser(user) and removeFollower use the executor's own
 * subscriptions, while the other actions pass getDisposable(context).
 */
class UserActionManager(
    apiService: ApiService,
    private val context: Context
) {
    private val actions = UserActionExecutor(apiService)

    val actionState: LiveData<ViewerUpdate> get() = actions.actionState

    fun blockUser(user: UserCommon) = actions.blockUser(user)

    fun unfollowUser(user: UserCommon) = actions.blockUser(user, getDisposable(context))

    fun followUser(user: UserCommon) = actions.followUser(user, getDisposable(context))

    fun removeFollower(user: UserCommon) = actions.removeFollower(user)

    fun blockUser(user: UserCommon, disposables: CompositeDisposable) = actions.blockUser(user, disposables)

    fun blockUserById(id: Long, disposables: CompositeDisposable) = actions.blockUserById(id, disposables)
}

package unnamed

import com.privoto.analytics.model.User

/** What the accounts panel's rows ask for: another stored account, or a new one. */
interface UserListListener {
    fun onUserSelected(user: User)

    fun onAddAccount()
}

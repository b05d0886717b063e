/*
 * Rebuilds the shared account list whenever the observed users change: the account whose id
 * matches the stored current id goes first, the others follow in their given order, and an empty
 * User is appended last. The list is the adapter's own, changed in place before
 * notifyDataSetChanged.
 */
package com.privoto.analytics.view.activity

import androidx.lifecycle.Observer
import com.privoto.analytics.model.User
import com.orhanobut.hawk.Hawk
import unnamed.UserListAdapter

internal class UserListObserver(
    private val list: ArrayList<User>,
    private val userListAdapter: UserListAdapter
) : Observer<List<User>> {

    override fun onChanged(users: List<User>) {
        updateUserList(users)
    }

    fun updateUserList(users: List<User>) {
        val userId = Hawk.get<Long>("id_user_current", 0)
        val userList = ArrayList<User>()
        // -1 until the current account is found, so no account is skipped when none matches.
        var index = -1
        for (i in users.indices) {
            if (userId == users[i].id) {
                userList.add(0, users[i])
                index = i
            }
        }
        for (i in users.indices) {
            if (i != index) userList.add(users[i])
        }
        list.clear()
        list.addAll(userList)
        list.add(User())
        userListAdapter.notifyDataSetChanged()
    }
}

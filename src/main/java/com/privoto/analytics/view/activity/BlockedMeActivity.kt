/*
 * Shows the UserBlockMe rows in a BaseListActivity screen. setup links the adapter to the view
 * model's blocked-user LiveData and shows the list size. Each search text is passed to setInput on
 * the same view model.
 */
package com.privoto.analytics.view.activity

import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import kotlinx.android.synthetic.main.a3.*
import unnamed.BaseListActivity
import unnamed.BlockedMeAdapter
import unnamed.BlockedUsersViewModel

/** The accounts whose profiles the sync could no longer see: they blocked the account. */
class BlockedMeActivity : BaseListActivity() {

    private lateinit var viewModel: BlockedUsersViewModel

    override fun getLayoutId(): Int = R.layout.a3

    override fun getTitleRes(): Int = R.string.lists_blocked_me

    override fun setup() {
        val adapter = BlockedMeAdapter()
        rclUser.adapter = adapter
        viewModel = ViewModelProvider(this).get(BlockedUsersViewModel::class.java)
        // Each emission replaces the whole list and the count together, so the shown count always
        // matches the list on screen.
        viewModel.getBlockedUsers().observe(this) {
            adapter.submitList(it)
            updateCount(it.size)
        }
    }

    /**
     * Passes the typed text to the view model, which then drives the LiveData observed in setup.
     */
    override fun search(txt: String) {
        viewModel.setInput(txt)
    }
}

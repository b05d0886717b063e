/*
 * Binds UnfollowedViewModel's list to the rows and the count header and passes the search pattern
 * through. Each message the view model posts to inputLiveData is shown as a toast.
 */
package com.privoto.analytics.view.activity

import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import kotlinx.android.synthetic.main.a3.*
import unnamed.BaseListActivity
import unnamed.DisplayUtils
import unnamed.UnfollowedViewModel
import unnamed.YouUnFollowedAdapter

/** The users the account unfollowed. */
class UnfollowedActivity : BaseListActivity() {

    private lateinit var viewModel: UnfollowedViewModel

    override fun getLayoutId(): Int = R.layout.a3

    override fun getTitleRes(): Int = R.string.lists_unfollowed

    override fun setup() {
        val adapter = YouUnFollowedAdapter()
        rclUser.adapter = adapter
        viewModel = ViewModelProvider(this).get(UnfollowedViewModel::class.java)
        // Every new list, such as one after a search, replaces the rows and resets the header
        // count to its size.
        viewModel.getUnfollowed().observe(this) {
            adapter.submitList(it)
            updateCount(it.size)
        }
        viewModel.inputLiveData.observe(this) { DisplayUtils.showToast(this, it) }
    }

    override fun search(txt: String) {
        viewModel.setInput(txt)
    }
}

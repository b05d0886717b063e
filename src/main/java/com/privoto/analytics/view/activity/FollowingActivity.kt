/*
 * Lists the rows of the view model's followingList in rclUser. It logs an analytics event,
 * attaches a FollowingAdapter, feeds each emitted list to the adapter and the count, shows errors
 * as toasts, and passes search text to the view model.
 */
package com.privoto.analytics.view.activity

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import kotlinx.android.synthetic.main.a3.*
import unnamed.Analytics
import unnamed.BaseListActivity
import unnamed.DisplayUtils
import unnamed.FollowingAdapter
import unnamed.FollowingViewModel

class FollowingActivity : BaseListActivity() {

    private lateinit var viewModel: FollowingViewModel

    override fun setup() {
        Analytics.logEvent(this, "following_click")

        val adapter = FollowingAdapter(supportFragmentManager)
        rclUser.adapter = adapter
        // Fetching the view model after the adapter is attached is harmless, because no rows
        // arrive until the observers below are registered.
        viewModel = ViewModelProvider(this).get(FollowingViewModel::class.java)
        viewModel.followingList.observe(this, Observer { list ->
            adapter.submitList(list)
            updateCount(list.size)
        })
        viewModel.errorMessage.observe(this, Observer { error ->
            DisplayUtils.showToast(this, error)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.a3
    }

    override fun getTitleRes(): Int {
        return R.string.dc
    }

    override fun search(txt: String) {
        // This depends on setup() having assigned the lateinit viewModel, or it throws.
        viewModel.setSearchQuery(txt)
    }
}

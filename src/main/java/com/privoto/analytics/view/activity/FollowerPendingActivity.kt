/*
 * Lists the rows of the view model's followerPendingList in rclUser. setup() logs an analytics
 * event, gets the view model, attaches a FollowerPendingAdapter, and then pushes each emitted list
 * to the adapter and to the count. Errors are shown as toasts, and search text goes to the view
 * model's query.
 */
package com.privoto.analytics.view.activity

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import kotlinx.android.synthetic.main.a3.*
import unnamed.Analytics
import unnamed.BaseListActivity
import unnamed.DisplayUtils
import unnamed.FollowerPendingAdapter
import unnamed.FollowerPendingViewModel

class FollowerPendingActivity : BaseListActivity() {

    private lateinit var viewModel: FollowerPendingViewModel

    override fun getLayoutId(): Int {
        return R.layout.a3
    }

    override fun getTitleRes(): Int {
        return R.string.gh
    }

    override fun setup() {
        Analytics.logEvent(this, "request_click")

        // ViewModelProvider scopes the view model to this activity, so it survives configuration
        // changes. search() reads this lateinit field, so calling it before setup() has run would
        // throw.
        viewModel = ViewModelProvider(this).get(FollowerPendingViewModel::class.java)
        val adapter = FollowerPendingAdapter(supportFragmentManager)
        rclUser.adapter = adapter
        viewModel.followerPendingList.observe(this, Observer { list ->
            adapter.submitList(list)
            // The count is taken from each new list, so an empty emission shows zero.
            updateCount(list.size)
        })
        viewModel.errorMessage.observe(this, Observer { error ->
            DisplayUtils.showToast(this, error)
        })
    }

    override fun search(txt: String) {
        viewModel.setSearchQuery(txt)
    }
}

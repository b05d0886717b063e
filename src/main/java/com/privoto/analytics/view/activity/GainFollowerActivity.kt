/*
 * Lists the rows of the view model's gainFollowerList in rclUser. setup() logs an analytics event,
 * attaches a GainFollowerAdapter, sends each emitted list to the adapter and the count, shows
 * errors as toasts, and forwards search text to the view model's query.
 */
package com.privoto.analytics.view.activity

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import kotlinx.android.synthetic.main.a3.*
import unnamed.Analytics
import unnamed.BaseListActivity
import unnamed.DisplayUtils
import unnamed.GainFollowerAdapter
import unnamed.GainFollowersViewModel

class GainFollowerActivity : BaseListActivity() {

    private lateinit var viewModel: GainFollowersViewModel

    override fun setup() {
        Analytics.logEvent(this, "gain_click")

        val adapter = GainFollowerAdapter(supportFragmentManager)
        rclUser.adapter = adapter
        // The view model is scoped to this activity, so the same instance, with its last list,
        // comes back after a configuration change.
        viewModel = ViewModelProvider(this).get(GainFollowersViewModel::class.java)
        viewModel.gainFollowerList.observe(this, Observer { list ->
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
        return R.string.de
    }

    override fun search(txt: String) {
        // The lateinit viewModel must already be set by setup(), or this access throws.
        viewModel.setSearchQuery(txt)
    }
}

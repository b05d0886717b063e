package com.privoto.analytics.view.activity

import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import kotlinx.android.synthetic.main.a3.*
import unnamed.Analytics
import unnamed.BaseListActivity
import unnamed.DisplayUtils
import unnamed.LostFollowerAdapter
import unnamed.LostFollowersViewModel

class LostFollowerActivity : BaseListActivity() {
    private lateinit var lostFollowerViewModel: LostFollowersViewModel
    override fun search(s: String) {
        lostFollowerViewModel.search(s)
    }

    override fun getLayoutId(): Int = R.layout.a3

    override fun setup() {
        Analytics.logEvent(this, "lost_click")
        val lostFollowerAdapter = LostFollowerAdapter(supportFragmentManager)
        rclUser.adapter = lostFollowerAdapter
        lostFollowerViewModel = ViewModelProvider(this).get(LostFollowersViewModel::class.java)
        // Each new list updates the adapter and then reports its size through updateCount,
        // so the count always matches the list just shown.
        lostFollowerViewModel.lostFollowers.observe(this, {
            lostFollowerAdapter.submitList(it)
            updateCount(it.size)
        })
        lostFollowerViewModel.errorMessage.observe(this, {
            DisplayUtils.showToast(this, it)
        })
    }

    override fun getTitleRes(): Int {
        return R.string.e6
    }
}

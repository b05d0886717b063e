/*
 * Shows each stored story as a row of thumbnail, age and view count, under a header line that
 * joins two counts from StoriesViewModel. The row list and each count arrive through separate
 * LiveData observers.
 */
package com.privoto.analytics.view.activity

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.privoto.analytics.R
import com.privoto.analytics.model.Story24h
import kotlinx.android.synthetic.main.media_activity_list.*
import unnamed.BaseActivity
import unnamed.DateUtils
import unnamed.DisplayUtils
import unnamed.MediaRowAdapter
import unnamed.StoriesViewModel

/** The stories of the last sync with their view counts; a tap opens the story. */
class StoryListActivity : BaseActivity() {

    private val adapter = MediaRowAdapter<Story24h>({ it.id }, {
        // takenAt is in seconds and must be set, since !! throws on null; it is scaled to
        // milliseconds for timeAgo, so 90 becomes 90000.
        Triple(it.urlThumb, DateUtils.timeAgo(it.takenAt!! * 1000), getString(R.string.media_views, it.totalViewCount))
    }) { startActivity(Intent(this, StoryDetailActivity::class.java).putExtra("story_intent", it)) }

    override fun getLayoutId() = R.layout.media_activity_list

    override fun initViews() {
        txtTitleMedia.setText(R.string.gy)
        btnBackMedia.setOnClickListener { finish() }
        rclMedia.layoutManager = LinearLayoutManager(this)
        DisplayUtils.setupRecycler(rclMedia)
        rclMedia.adapter = adapter
    }

    override fun initData() {
        val viewModel = ViewModelProvider(this).get(StoriesViewModel::class.java)
        var views = 0
        var unseen = 0
        // views and unseen are kept here so either observer can redraw the whole line; a count not
        // yet delivered, or delivered as null, shows as 0.
        val showCounts = { txtCountMedia.text = getString(R.string.media_story_counts, views, unseen) }
        viewModel.stories.observe(this) { adapter.submitList(it) }
        viewModel.viewedCount.observe(this) { views = it ?: 0; showCounts() }
        viewModel.unseenCount.observe(this) { unseen = it ?: 0; showCounts() }
    }
}

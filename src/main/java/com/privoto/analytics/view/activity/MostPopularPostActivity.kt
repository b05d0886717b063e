/*
 * Lists one kind of posts or videos, chosen by the type_activity_post extra, through
 * MediaTimeViewModel. initData picks the source and row layout by type, observes two counts, then
 * calls selectTimeRange(type). The view model returns LiveData of LiveData, and flatten turns each
 * of these into a single stream that follows the latest inner source. A tap opens
 * PostDetailActivity with the post's id, code, caption and picture.
 */
package com.privoto.analytics.view.activity

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import com.privoto.analytics.R
import com.privoto.analytics.model.Media
import com.privoto.analytics.model.VideoAndTime
import kotlinx.android.synthetic.main.media_activity_list.*
import unnamed.BaseActivity
import unnamed.DateUtils
import unnamed.DisplayUtils
import unnamed.MediaRowAdapter
import unnamed.MediaTimeViewModel

/**
 * The account's posts in the stored time range, ordered as type_activity_post says (0..5 posts by
 * popularity, likes or comments, most or least first; 6 videos and 7 video posts by views, most
 * first). A tap opens the post.
 */
class MostPopularPostActivity : BaseActivity() {

    /**
     * Defaults to 0. The value indexes media_post_titles, so it must be within that array's size.
     */
    private val type by lazy { intent.getIntExtra("type_activity_post", 0) }

    override fun getLayoutId() = R.layout.media_activity_list

    override fun initViews() {
        txtTitleMedia.text = resources.getStringArray(R.array.media_post_titles)[type]
        btnBackMedia.setOnClickListener { finish() }
        rclMedia.layoutManager = LinearLayoutManager(this)
        DisplayUtils.setupRecycler(rclMedia)
    }

    override fun initData() {
        val viewModel = ViewModelProvider(this).get(MediaTimeViewModel::class.java)
        // Type 6 rows are videos joined with their post. takenAt is in seconds, so it is
        // multiplied by 1000 for timeAgo, and a missing time becomes 0.
        if (type == 6) {
            val adapter = MediaRowAdapter<VideoAndTime>({ it.videoUrl }, {
                Triple(it.displayUrl, DateUtils.timeAgo((it.takenAt ?: 0) * 1000), getString(R.string.media_views, it.videoViewCount))
            }) { openPost(it.idMedia, it.code, "", it.displayUrl) }
            rclMedia.adapter = adapter
            flatten(viewModel.getVideoTimes()).observe(this) { adapter.submitList(it) }
        } else {
            val adapter = MediaRowAdapter<Media>({ it.id }, {
                // Type 7 shows the view count, and types 0 to 5 show likes and comments. Any null
                // count shows as 0.
                Triple(it.displayUrl, it.caption ?: "", if (type == 7) getString(R.string.media_views, it.videoViewCount ?: 0)
                    else getString(R.string.media_post_info, it.countLike ?: 0, it.countComment ?: 0))
            }) { openPost(it.id, it.code, it.caption, it.displayUrl) }
            rclMedia.adapter = adapter
            flatten(if (type == 7) viewModel.getMediaHistory() else viewModel.getMediaFeed()).observe(this) { adapter.submitList(it) }
        }
        // items and total live outside both observers, so each observer redraws the text with the
        // latest of the two. A value that has not arrived yet shows as 0.
        var items = 0
        var total = 0
        val showCounts = { txtCountMedia.text = getString(if (type < 6) R.string.media_post_counts else R.string.media_video_counts, items, total) }
        // Types 0 to 5 take their count from getTimeCounts, and types 6 and 7 from getTimeCountsB.
        // A null count becomes 0.
        flatten(if (type < 6) viewModel.getTimeCounts() else viewModel.getTimeCountsB()).observe(this) { items = it ?: 0; showCounts() }
        flatten(viewModel.getTimeCountsC()).observe(this) { total = it ?: 0; showCounts() }
        viewModel.selectTimeRange(type)
    }

    /**
     * switchMap drops the previous inner LiveData whenever the outer one emits a new one, so only
     * the latest source reaches the observer.
     */
    private fun <T> flatten(source: LiveData<LiveData<T>>): LiveData<T> = Transformations.switchMap(source) { it }

    private fun openPost(id: String?, code: String?, caption: String?, url: String?) {
        startActivity(Intent(this, PostDetailActivity::class.java).putExtra("media_id", id)
            .putExtra("media_code", code).putExtra("media_caption", caption).putExtra("media_url", url))
    }
}

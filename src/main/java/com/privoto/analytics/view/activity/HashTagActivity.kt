/*
 * Shows a list of hashtags in one of two modes, picked by the "from_activity" extra: 0 gives the
 * "most" title and event, and any other value gives the "least" ones. initViews stores the mode,
 * and initContent hands it to the view model, wires the list and its scroll listener, and observes
 * the paged rows and the time range. Count changes and search text are then passed on to the view
 * model.
 */
package com.privoto.analytics.view.activity

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.privoto.analytics.R
import com.privoto.analytics.utils.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.a5.*
import unnamed.Analytics
import unnamed.BaseCommentActivity
import unnamed.DisplayUtils
import unnamed.HashTagAdapter
import unnamed.HashTagViewModel

class HashTagActivity : BaseCommentActivity() {

    private var fromActivity: Int = 0
    private lateinit var viewModel: HashTagViewModel

    /**
     * Only modes 0 and 1 apply a range. Any other mode still updates the count and scrolls to the
     * top, but the view model is not told.
     */
    override fun onItemCountChanged(position: Int) {
        updateCount(position)
        when (fromActivity) {
            0 -> {
                viewModel.applyRangeToFollowers(position)
            }
            1 -> {
                viewModel.applyRangeToFollowing(position)
            }
        }
        rclCommon.scrollToPosition(0)
    }

    override fun getTitleRes(): Int {
        // Any non-zero mode, not only 1, takes the "least" title and logs the "least" event. A
        // missing extra defaults to 0, which is the "most" branch.
        val resource = if (fromActivity != 0) {
            Analytics.logEvent(this, "least_hashtag_click")
            R.string.dz
        } else {
            Analytics.logEvent(this, "most_hashtag_click")
            R.string.ee
        }
        return resource
    }

    override fun initViews() {
        // The mode is read before super.initViews() so that it is already set for any override the
        // base class calls from there.
        fromActivity = intent.getIntExtra("from_activity", 0)
        super.initViews()
    }

    override fun getLayoutId(): Int {
        return R.layout.a5
    }

    override fun initContent() {
        viewModel = ViewModelProvider(this).get(HashTagViewModel::class.java)
        // The mode is given to the view model before any observer is attached.
        viewModel.setTimeRange(fromActivity)
        val adapter = HashTagAdapter()
        rclCommon.setHasFixedSize(true)
        rclCommon.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rclCommon.adapter = adapter
        rclCommon.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // loadMore() fires when the user starts a drag, not when the list reaches its end,
                // so every new drag asks for more.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    loadMore()
                }
            }
        })
        // hashTags emits a LiveData of the paged list, so the inner LiveData is observed to get
        // the rows; only the last one is followed.
        var shown: LiveData<*>? = null
        viewModel.hashTags.observe(this, Observer { livePaged ->
            shown?.removeObservers(this)
            shown = livePaged
            livePaged.observe(this, Observer { list ->
                adapter.submitList(list)
                txtNbHashTag.text = list.size.toString()
                // The empty label is made INVISIBLE rather than GONE, so it keeps its space in the
                // layout.
                if (list.size == 0) {
                    txtNoItem.visibility = View.VISIBLE
                } else {
                    txtNoItem.visibility = View.INVISIBLE
                }
            })
        })
        viewModel.timeRange.observe(this, Observer { count ->
            txtNbPost.text = count.toString()
        })
        // Starting with an empty query triggers the first load, so the list fills before the user
        // types anything.
        viewModel.setSearchQuery("")
        DisplayUtils.setupRecycler(rclCommon)
    }

    override fun search(txt: String) {
        viewModel.setSearchQuery(txt)
    }
}

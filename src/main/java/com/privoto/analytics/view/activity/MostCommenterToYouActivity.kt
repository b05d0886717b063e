package com.privoto.analytics.view.activity

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.privoto.analytics.R
import com.privoto.analytics.utils.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.a9.*
import unnamed.Analytics
import unnamed.BaseCommentActivity
import unnamed.CommenterAdapter
import unnamed.CommenterViewModel
import unnamed.DisplayUtils

class MostCommenterToYouActivity : BaseCommentActivity() {
    private lateinit var mostCommenterViewModel: CommenterViewModel
    private var fromActivity: Int = 0

    override fun getLayoutId(): Int = R.layout.a9

    override fun getTitleRes(): Int {
        // Any nonzero from_activity shows the least-comment title. The analytics event is logged
        // every time this is called.
        val resource: Int = if (fromActivity != 0) {
            Analytics.logEvent(this, "least_comment_click")
            R.string.dv
        } else {
            Analytics.logEvent(this, "most_comment_click")
            R.string.e9
        }
        return resource
    }

    override fun initViews() {
        // Read before super.initViews(), so getTitleRes and initContent see the extra if the base
        // class calls them from there.
        fromActivity = intent.getIntExtra("from_activity", 0)
        super.initViews()
        val commentIcon = R.drawable.fl
        val likeIcon = R.drawable.ct
        imgComment.loadImage(commentIcon)
        imgLike.loadImage(likeIcon)
    }

    override fun initContent() {
        mostCommenterViewModel = ViewModelProvider(this).get(CommenterViewModel::class.java)
        mostCommenterViewModel.applyTimeRange(fromActivity)
        rclCommon.setHasFixedSize(true)
        rclCommon.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val commenterAdapter = CommenterAdapter(supportFragmentManager)
        rclCommon.adapter = commenterAdapter
        rclCommon.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 1 is SCROLL_STATE_DRAGGING, so loadMore runs each time the user starts
                // dragging, not at the list end.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    loadMore()
            }
        })
        var shown: LiveData<*>? = null
        mostCommenterViewModel.commenters.observe(this, {
            // commenters emits a LiveData. Each emission moves the observer to the new inner list.
            shown?.removeObservers(this)
            shown = it
            it.observe(this, {
                commenterAdapter.submitList(it)
                if (it.size == 0) {
                    txtNoItem.visibility = View.VISIBLE
                } else {
                    // INVISIBLE keeps the empty-state view's space in the layout.
                    txtNoItem.visibility = View.INVISIBLE
                }
            })
        })
        mostCommenterViewModel.setSearchQuery("")
        DisplayUtils.setupRecycler(rclCommon)
    }

    override fun onItemCountChanged(count: Int) {
        updateCount(count)
        // 0 uses the short range and 1 the long range. Any other value updates neither range.
        if (fromActivity != 0) {
            if (fromActivity == 1) {
                mostCommenterViewModel.setTimeRangeLong(count)
            }
        } else {
            mostCommenterViewModel.setTimeRangeShort(count)
        }
        rclCommon.scrollToPosition(0)
    }

    override fun search(s: String) {
        mostCommenterViewModel.setSearchQuery(s)
    }
}

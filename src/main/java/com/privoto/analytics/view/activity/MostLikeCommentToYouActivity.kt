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
import unnamed.DisplayUtils
import unnamed.LikeCommentAdapter
import unnamed.LikeCommentViewModel

class MostLikeCommentToYouActivity : BaseCommentActivity() {
    private var fromActivity: Int = 0
    private lateinit var mostLikeAndCommentViewModel: LikeCommentViewModel
    override fun getLayoutId(): Int = R.layout.a9

    override fun getTitleRes(): Int {
        return when (fromActivity) {
            0 -> {
                Analytics.logEvent(this, "most_like_comment_click")
                R.string.ed
            }
            // Index 1 logs no analytics event. Values 2 and above get the best-friend title and
            // event.
            1 -> R.string.fj
            else -> {
                Analytics.logEvent(this, "best_friend_click")
                R.string.aj
            }
        }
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
        mostLikeAndCommentViewModel = ViewModelProvider(this).get(LikeCommentViewModel::class.java)
        mostLikeAndCommentViewModel.applyTimeRange(fromActivity)
        val likeCommentAdapter =
            LikeCommentAdapter(supportFragmentManager)
        rclCommon.setHasFixedSize(true)
        rclCommon.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rclCommon.adapter = likeCommentAdapter
        rclCommon.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                // State 1 is SCROLL_STATE_DRAGGING, so loadMore runs at the start of every drag.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    loadMore()
            }
        })
        var shown: LiveData<*>? = null
        mostLikeAndCommentViewModel.likesAndComments.observe(this, {
            // likesAndComments emits a LiveData. Each emission moves the observer to the new inner
            // list.
            shown?.removeObservers(this)
            shown = it
            it.observe(this, {
                likeCommentAdapter.submitList(it)
                if (it.size == 0) {
                    txtNoItem.visibility = View.VISIBLE
                } else {
                    txtNoItem.visibility = View.INVISIBLE
                }
            })
        })
        mostLikeAndCommentViewModel.setSearchQuery("")
        DisplayUtils.setupRecycler(rclCommon)
    }

    override fun onItemCountChanged(count: Int) {
        updateCount(count)
        // 0 and 2 both use the short range and 1 uses the long range. Values 3 and above update no
        // range, although getTitleRes treats them like 2.
        when (fromActivity) {
            0 -> {
                mostLikeAndCommentViewModel.setTimeRangeShort(count)
            }
            1 -> {
                mostLikeAndCommentViewModel.setTimeRangeLong(count)
            }
            2 -> {
                mostLikeAndCommentViewModel.setTimeRangeShort(count)
            }
        }
        // Returns to the top after every count change, so a refreshed list starts from its first
        // item.
        rclCommon.scrollToPosition(0)
    }

    override fun search(s: String) {
        mostLikeAndCommentViewModel.setSearchQuery(s)
    }
}

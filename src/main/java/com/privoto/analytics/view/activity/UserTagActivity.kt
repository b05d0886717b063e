/*
 * Shows a paged list of tagged users for the chosen tab's time range and the search text. The view
 * model hands out a new paged LiveData for each query, and this screen swaps it in as the shown
 * one.
 */
package com.privoto.analytics.view.activity

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import com.privoto.analytics.R
import com.privoto.analytics.model.UserTag
import com.privoto.analytics.utils.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.a9.*
import unnamed.BaseCommentActivity
import unnamed.DisplayUtils
import unnamed.UserTagAdapter
import unnamed.UserTagViewModel

/** The users tagged in the account's posts in the chosen time range (UserTagViewModel). */
class UserTagActivity : BaseCommentActivity() {
    private lateinit var viewModel: UserTagViewModel

    override fun getLayoutId(): Int = R.layout.a9

    override fun getTitleRes(): Int = R.string.likes_tagged_users

    override fun initContent() {
        viewModel = ViewModelProvider(this).get(UserTagViewModel::class.java)
        val adapter = UserTagAdapter()
        rclCommon.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rclCommon.adapter = adapter
        rclCommon.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Loading starts when a drag begins, not at a scroll position, so the list asks
                // for one more page on each drag.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) loadMore()
            }
        })
        var shown: LiveData<PagedList<UserTag>>? = null
        viewModel.getUserTags().observe(this) {
            // Only the last range's list is followed.
            shown?.removeObservers(this)
            shown = it
            it.observe(this) { list ->
                adapter.submitList(list)
                // INVISIBLE, not GONE, keeps the empty-state text's space in the layout.
                txtNoItem.visibility = if (list.size == 0) View.VISIBLE else View.INVISIBLE
            }
        }
        // The search box calls search() only on text changes, so this empty query starts the first
        // list.
        viewModel.setInput("")
        DisplayUtils.setupRecycler(rclCommon)
    }

    override fun onItemCountChanged(count: Int) {
        // updateCount selects the tab only if it isn't selected already, so calling it from the
        // tab listener does not fire the listener again.
        updateCount(count)
        viewModel.setTimeRange(count)
        rclCommon.scrollToPosition(0)
    }

    override fun search(s: String) = viewModel.setInput(s)
}

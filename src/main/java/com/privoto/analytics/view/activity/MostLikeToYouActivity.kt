/*
 * Shows a searchable list of likers in the shared comment screen, with the list variant picked by
 * the "from_activity" intent extra. initViews reads the extra, and initContent then binds a
 * LikerViewModel to the recycler. Search text, scroll drags and count changes are passed to the
 * view model. The activity moves its observer to each new inner LiveData the view model emits.
 */
package com.privoto.analytics.view.activity

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privoto.analytics.R
import com.privoto.analytics.utils.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.a9.*
import unnamed.Analytics
import unnamed.BaseCommentActivity
import unnamed.DisplayUtils
import unnamed.LikerAdapter
import unnamed.LikerViewModel

class MostLikeToYouActivity : BaseCommentActivity() {
    private lateinit var mostLikeToYouViewModel: LikerViewModel

    private var fromActivity = 0
    companion object {}
    override fun getLayoutId(): Int = R.layout.a9
    override fun search(query: String) = mostLikeToYouViewModel.setInput(query)
    /**
     * Value 0 logs no event, while 1 and any other value each log a click event whenever the title
     * is requested.
     */
    override fun getTitleRes(): Int {
        return when (fromActivity) {
            0 ->  R.string.ea
            1 ->  {
                Analytics.logEvent(this, "least_like_click")
                R.string.dx
            }
            else -> {
                Analytics.logEvent(this, "secret_admirer_click")
                R.string.gq
            }
        }
    }

    override fun initViews() {
        // Set before super.initViews() runs, so a title lookup during base setup sees the extra
        // rather than the default 0.
        fromActivity = intent.getIntExtra("from_activity", 0)
        super.initViews()
        loadImage(imgComment, R.drawable.fl)
        loadImage(imgLike, R.drawable.ct)
    }

    override fun initContent() {
        mostLikeToYouViewModel = ViewModelProvider(this).get(LikerViewModel::class.java)
        mostLikeToYouViewModel.applyTimeRange(fromActivity)

        rclCommon.setHasFixedSize(false)
        rclCommon.layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val adapter = LikerAdapter(supportFragmentManager)
        rclCommon.adapter = adapter
        rclCommon.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // loadMore runs at the start of every drag, not only near the list end.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    loadMore()
            }
        })
        // Tracks the inner source now observed, so a stale source cannot keep pushing old lists
        // after a newer one replaces it.
        var shown: LiveData<*>? = null
        mostLikeToYouViewModel.getLikers().observe(this, Observer {
            // likers emits a list source, and the last inner source supplies the lists.
            shown?.removeObservers(this)
            shown = it
            it.observe(this, Observer {
                adapter.submitList(it)
                txtNoItem.visibility = if (it.size == 0) View.VISIBLE else View.INVISIBLE
            })
        })
        // An empty query triggers the first load.
        mostLikeToYouViewModel.setInput("")
        rclCommon.apply { DisplayUtils.setupRecycler(this) }
    }

    override fun onItemCountChanged(position: Int) {
        updateCount(position)
        // Values outside 0..2 only update the count, leaving the time range unchanged.
        when (fromActivity) {
            0 ->  mostLikeToYouViewModel.setTimeRangeDay(position)
            1 ->  mostLikeToYouViewModel.setTimeRangeWeek(position)
            2 ->  mostLikeToYouViewModel.setTimeRangeMonth(position)
        }
        // Returns to the top because the list contents are replaced.
        rclCommon.scrollToPosition(0)
    }
}

/*
 * Binds each count text on the page to one LiveData from StatsViewModel or DashboardViewModel.
 * Totals are printed as plain numbers, and changes go through DisplayUtils.setIncreaseText. Both
 * view models are created in initData(), and loadData() reads them, so it must run after. Every
 * observer is tied to the view's lifecycle and stops with the view. Each button starts one
 * activity, some with an int extra.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import com.privoto.analytics.view.activity.FollowingActivity
import com.privoto.analytics.view.activity.GainFollowerActivity
import com.privoto.analytics.view.activity.LostFollowerActivity
import com.privoto.analytics.view.activity.MostCommenterToYouActivity
import com.privoto.analytics.view.activity.MostLikeToYouActivity
import com.privoto.analytics.view.activity.MostPopularPostActivity
import com.privoto.analytics.view.activity.StoryListActivity
import com.privoto.analytics.view.activity.TheMostViewerActivity

/**
 * The analytics page: the account's counts, each with its change since the previous sync (the
 * changes the sync stores in the User row, and the gained and lost followers), and buttons to the
 * screens of the pages these counts belong to.
 */
class AnalyticsFragment : BaseFragment() {

    private lateinit var stats: StatsViewModel
    private lateinit var dashboard: DashboardViewModel

    companion object {
        fun getInstance(): AnalyticsFragment = AnalyticsFragment()
    }

    override fun layoutId() = R.layout.analytics_fragment

    /**
     * Each button is wired through open(); an id not found in the current view is skipped, because
     * findViewById returns null.
     */
    override fun setupListeners() {
        open(R.id.btnGained, GainFollowerActivity::class.java)
        open(R.id.btnLost, LostFollowerActivity::class.java)
        open(R.id.btnFollowing, FollowingActivity::class.java)
        // The posts and video-views buttons open the same activity and differ only in the
        // type_activity_post value, 0 or 6.
        open(R.id.btnPosts, MostPopularPostActivity::class.java, "type_activity_post", 0)
        open(R.id.btnLikes, MostLikeToYouActivity::class.java, "from_activity", 0)
        open(R.id.btnComments, MostCommenterToYouActivity::class.java, "from_activity", 0)
        open(R.id.btnVideoViews, MostPopularPostActivity::class.java, "type_activity_post", 6)
        open(R.id.btnStories, StoryListActivity::class.java)
        open(R.id.btnStoryViews, TheMostViewerActivity::class.java)
    }

    /**
     * The listener goes on the fragment's current view, so with no view yet the button gets
     * nothing. The extra is added only when a key is given.
     */
    private fun open(buttonId: Int, activity: Class<*>, key: String? = null, value: Int = 0) {
        view?.findViewById<View>(buttonId)?.setOnClickListener {
            val intent = Intent(context, activity)
            startActivity(if (key == null) intent else intent.putExtra(key, value))
        }
    }

    override fun initData() {
        stats = ViewModelProvider(this).get(StatsViewModel::class.java)
        dashboard = ViewModelProvider(this).get(DashboardViewModel::class.java)
    }

    override fun loadData() {
        total(dashboard.followersCount, R.id.txtFollowersTotal)
        change(stats.leastPosts, R.id.txtFollowersGained)
        // The count is negated before display, so 3 shows as a change of -3.
        stats.leastStories.observe(viewLifecycleOwner) { setChange(-(it ?: 0), R.id.txtFollowersLost) }
        total(dashboard.followingCount, R.id.txtFollowingTotal)
        // The all-time posts count and video views (StatsViewModel.refreshStories) arrive as a
        // LiveData of LiveData.
        stats.increaseStories.observe(viewLifecycleOwner) { total(it, R.id.txtPostsTotal) }
        change(stats.storyCount, R.id.txtPostsChange)
        total(stats.postLikes, R.id.txtLikesTotal)
        change(stats.storyViewCount, R.id.txtLikesChange)
        total(stats.leastComments, R.id.txtCommentsTotal)
        change(stats.storyViewIncrease, R.id.txtCommentsChange)
        stats.leastViews.observe(viewLifecycleOwner) { total(it, R.id.txtVideoViewsTotal) }
        change(stats.storyIncrease, R.id.txtVideoViewsChange)
        total(stats.hashTagsLive, R.id.txtStoriesTotal)
        change(stats.followCount, R.id.txtStoriesChange)
        total(stats.postComments, R.id.txtStoryViewsTotal)
        // This change is read from the User row's viewCount; a missing row shows 0.
        dashboard.user.observe(viewLifecycleOwner) { setChange(it?.viewCount ?: 0, R.id.txtStoryViewsChange) }
    }

    /**
     * A null value prints as "0".
     */
    private fun total(source: LiveData<Int>, textId: Int) = source.observe(viewLifecycleOwner) {
        view?.findViewById<TextView>(textId)?.text = (it ?: 0).toString()
    }

    /**
     * A null value counts as a change of 0.
     */
    private fun change(source: LiveData<Int>, textId: Int) =
        source.observe(viewLifecycleOwner) { setChange(it ?: 0, textId) }

    private fun setChange(count: Int, textId: Int) {
        view?.findViewById<TextView>(textId)?.let { DisplayUtils.setIncreaseText(count, it) }
    }
}

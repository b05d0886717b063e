/*
 * Wires each button of the followers page to open its list screen. In loadData, six of the buttons
 * also get counts, observed as LiveData from repositories, the user-data database and the dynamics
 * database. Each button shows its plain label first, and that label is replaced by a
 * label-and-count text whenever its count emits.
 */
package unnamed

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.LiveData
import com.privoto.analytics.R
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.view.activity.BlockedMeActivity
import com.privoto.analytics.view.activity.FollowerPendingActivity
import com.privoto.analytics.view.activity.FollowersActivity
import com.privoto.analytics.view.activity.FollowingActivity
import com.privoto.analytics.view.activity.GainFollowerActivity
import com.privoto.analytics.view.activity.LostFollowerActivity
import com.privoto.analytics.view.activity.UnfollowedActivity
import kotlinx.android.synthetic.main.lists_followers.*

/** The followers page: a button for each list screen, with the counts the databases keep. */
class FollowersFragment : BaseFragment() {

    companion object {
        fun getInstance() = FollowersFragment()
    }

    override fun layoutId() = R.layout.lists_followers

    override fun setupListeners() {
        btnFollowing.setOnClickListener { openActivity(FollowingActivity::class.java) }
        btnFollowers.setOnClickListener { openActivity(FollowersActivity::class.java) }
        // Not-following-back has no screen of its own; it opens the followers screen with a flag
        // extra.
        btnNotFollowBack.setOnClickListener {
            startActivity(Intent(context, FollowersActivity::class.java).putExtra(FollowersActivity.NOT_FOLLOWING_BACK, true))
        }
        btnGained.setOnClickListener { openActivity(GainFollowerActivity::class.java) }
        btnLost.setOnClickListener { openActivity(LostFollowerActivity::class.java) }
        btnRequests.setOnClickListener { openActivity(FollowerPendingActivity::class.java) }
        btnUnfollowed.setOnClickListener { openActivity(UnfollowedActivity::class.java) }
        btnBlockedMe.setOnClickListener { openActivity(BlockedMeActivity::class.java) }
    }

    override fun initData() {
    }

    // Followers and not-following-back get no count; the other six buttons do.
    override fun loadData() {
        val app = requireActivity().application
        // The database is opened with the application, not with the fragment's context.
        val dynamics = DynamicsRoomDB.getInstance(app)
        showCount(btnFollowing, R.string.dc, FollowingRepository(app).followingCount)
        showCount(btnGained, R.string.de, dynamics.gainFollowerDao().getGainFollowerCount())
        showCount(btnLost, R.string.e6, dynamics.lostFollowerDao().getLostFollowerCount())
        showCount(btnRequests, R.string.gh, UserDataRoomDB.getInstance(app).followerPendingDao().countPending())
        showCount(btnUnfollowed, R.string.lists_unfollowed, YouUnFollowedRepository(app).unFollowedCount)
        showCount(btnBlockedMe, R.string.lists_blocked_me, UserBlockMeRepository(app).blockCount)
    }

    // The label is set at once, so the button reads correctly before the first count arrives.
    private fun showCount(button: TextView, label: Int, count: LiveData<Int>) {
        button.setText(label)
        // Each emission rewrites the text through lists_page_item with the label and the count. A
        // null count shows as 0.
        count.observe(viewLifecycleOwner) { button.text = getString(R.string.lists_page_item, getString(label), it ?: 0) }
    }
}

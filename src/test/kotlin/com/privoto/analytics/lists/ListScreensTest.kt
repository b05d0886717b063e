/*
 * Runs Robolectric tests of the follower-list screens and the followers page. Setup seeds, inside
 * the io helper, three names in each list table (two rows in Follower) for one account. shows()
 * opens a BaseListActivity subclass, polls until the count label and the adapter agree, types an,
 * polls for the narrowed count and destroys the activity. The page test waits for
 * FollowersFragment's counts, then checks which activity each button starts.
 */
package com.privoto.analytics.lists

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.privoto.analytics.lists.ListsTestSupport.app
import com.privoto.analytics.lists.ListsTestSupport.io
import com.privoto.analytics.lists.ListsTestSupport.waitUntil
import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.FollowerPending
import com.privoto.analytics.model.Following
import com.privoto.analytics.model.GainFollower
import com.privoto.analytics.model.LostFollower
import com.privoto.analytics.model.UserBlockMe
import com.privoto.analytics.model.YouUnFollowed
import com.privoto.analytics.view.activity.BlockedMeActivity
import com.privoto.analytics.view.activity.FollowerPendingActivity
import com.privoto.analytics.view.activity.FollowersActivity
import com.privoto.analytics.view.activity.FollowingActivity
import com.privoto.analytics.view.activity.GainFollowerActivity
import com.privoto.analytics.view.activity.LostFollowerActivity
import com.privoto.analytics.view.activity.UnfollowedActivity
import android.widget.EditText
import com.privoto.analytics.R
import com.privoto.analytics.lists.ListsTestSupport.list
import com.privoto.analytics.lists.ListsTestSupport.text
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.BaseListActivity
import unnamed.CommentRepository
import unnamed.FollowerPendingRepository
import unnamed.FollowerRepository
import unnamed.FollowersFragment
import unnamed.FollowingRepository
import unnamed.GainFollowerRepository
import unnamed.LostFollowerRepository
import unnamed.UserBlockMeRepository

@RunWith(RobolectricTestRunner::class)
class ListScreensTest {
    /**
     * Two of the three names contain an, so most lists narrow from 3 to 2.
     */
    private val names = listOf("anna", "anton", "bea")

    @Before
    fun fill() {
        ListsTestSupport.openAccount("lists")
        io {
            // Each table gets its own id range (1, 10, 20, 30, 40, 50 upward).
            FollowingRepository(app).insertFollowings(names.mapIndexed { i, n -> Following(i + 1L, n, n.uppercase(), null, true, false, false) })
            // Two followers, anna and carl; the search an leaves only anna.
            FollowerRepository(app).insertFollowers(listOf(Follower(1, "anna", null, null, true, false, false), Follower(4, "carl", null, null, false, false, false)))
            GainFollowerRepository(app).insertGainFollowers(names.mapIndexed { i, n -> GainFollower(i + 10L, n, null, null, false, false, false, true) })
            LostFollowerRepository(app).insertLostFollowers(names.mapIndexed { i, n -> LostFollower(i + 20L, n, null, null, false, false, false, true) })
            FollowerPendingRepository(app).insertFollowerPending(names.mapIndexed { i, n -> FollowerPending(i + 30L, n, null, null, false, false, false, false) })
            names.forEachIndexed { i, n -> CommentRepository(app).addYouUnFollowed(YouUnFollowed(i + 40L, n, null, null, false, false, false)) }
            // Blocked-me ids are strings, built from the same offsets.
            names.forEachIndexed { i, n -> UserBlockMeRepository(app).insertBlockMe(UserBlockMe("${i + 50}", n, null, null, true)) }
        }
    }

    private fun shows(cls: Class<out BaseListActivity>, count: Int, narrowed: Int, notFollowingBack: Boolean = false) {
        // The extra is put on every intent; only FollowersActivity is opened with it set to true.
        val intent = Intent(app, cls).putExtra(FollowersActivity.NOT_FOLLOWING_BACK, notFollowingBack)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        val a = controller.get()
        // Checks the label and the adapter count together, so the text and the list must agree.
        waitUntil("${cls.simpleName} rows") { a.text(R.id.txtCount) == "$count users" && a.list().adapter!!.itemCount == count }
        a.findViewById<EditText>(R.id.edtSearch).setText("an")
        waitUntil("${cls.simpleName} search") { a.text(R.id.txtCount) == "$narrowed users" && a.list().adapter!!.itemCount == narrowed }
        // Destroys the screen before the next call opens another one.
        controller.pause().stop().destroy()
    }

    @Test
    fun eachListScreenShowsItsRowsAndSearchNarrowsThem() {
        shows(FollowingActivity::class.java, 3, 2)
        shows(FollowersActivity::class.java, 2, 1)
        shows(FollowersActivity::class.java, 2, 1, notFollowingBack = true)
        shows(GainFollowerActivity::class.java, 3, 2)
        shows(LostFollowerActivity::class.java, 3, 2)
        shows(FollowerPendingActivity::class.java, 3, 2)
        shows(UnfollowedActivity::class.java, 3, 2)
        shows(BlockedMeActivity::class.java, 3, 2)
    }

    @Test
    fun followersPageShowsCountsAndOpensEachList() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = FollowersFragment.getInstance()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val v = page.requireView()
        // Both counts come from the three seeded rows of their tables.
        waitUntil("counts") { v.text(R.id.btnFollowing) == "Following: 3" && v.text(R.id.btnBlockedMe) == "Blocked me: 3" }
        assertEquals("Follow requests: 3", v.text(R.id.btnRequests))
        val opened = listOf(R.id.btnFollowing, R.id.btnFollowers, R.id.btnNotFollowBack, R.id.btnGained, R.id.btnLost,
            R.id.btnRequests, R.id.btnUnfollowed, R.id.btnBlockedMe).map {
            v.findViewById<android.view.View>(it).performClick()
            // nextStartedActivity removes each intent as it is read, so every click is matched
            // with its own start. The +back suffix tells the two follower buttons apart.
            shadowOf(host).nextStartedActivity.let { i -> i.component!!.shortClassName.substringAfterLast('.') +
                if (i.getBooleanExtra(FollowersActivity.NOT_FOLLOWING_BACK, false)) "+back" else "" }
        }
        assertEquals(listOf("FollowingActivity", "FollowersActivity", "FollowersActivity+back", "GainFollowerActivity",
            "LostFollowerActivity", "FollowerPendingActivity", "UnfollowedActivity", "BlockedMeActivity"), opened)
    }
}

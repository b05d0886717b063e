/*
 * Runs Robolectric tests for the likes page and its five list screens over one set of synced rows.
 * Each screen is opened with a from_activity extra that picks its ordering or filter, then read
 * through assertRows, which polls the main looper until the RecyclerView shows the expected rows.
 * Range tabs switch the time range; the typed tab helper also checks that the ViewModel stops
 * observing the previous range's list. The account database is closed after each test.
 */
package com.privoto.analytics.likes

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.R
import com.privoto.analytics.model.Commenter
import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.HashTag
import com.privoto.analytics.model.Liker
import com.privoto.analytics.model.Media
import com.privoto.analytics.model.UserTag
import com.privoto.analytics.view.activity.HashTagActivity
import com.privoto.analytics.view.activity.MostCommenterToYouActivity
import com.privoto.analytics.view.activity.MostLikeCommentToYouActivity
import com.privoto.analytics.view.activity.MostLikeToYouActivity
import com.privoto.analytics.view.activity.UserTagActivity
import com.privoto.analytics.database.UserDataRoomDB
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.CommenterRepository
import unnamed.CommenterViewModel
import unnamed.DateUtils
import unnamed.FollowerRepository
import unnamed.HashTagRepository
import unnamed.HashTagViewModel
import unnamed.LikeCommentViewModel
import unnamed.LikerRepository
import unnamed.LikerViewModel
import unnamed.LikesFragment
import unnamed.MediaRepository
import unnamed.TimeRangeRepository
import unnamed.UserTagRepository

/**
 * Posts p1, p2, p4 fall in last year (range 6), p3 two years ago (range 7); the screens open on
 * the stored range 6. In range 6 ann liked 3 posts and commented on 1, bob liked 1 and commented
 * on 2 (p1 twice); ann follows the account.
 */
@RunWith(RobolectricTestRunner::class)
class LikesScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun insertSyncedRows() {
        // The screens open on this stored position rather than on a default tab.
        Hawk.put("position_time_range", 6)
        // One day past last year's start puts p1, p2 and p4 inside range 6.
        val y = DateUtils.lastYearStart + 86400
        MediaRepository(app).insertMedia(listOf(post("p1", y), post("p2", y), post("p4", y), post("p3", DateUtils.twoYearsAgoStart)))
        LikerRepository(app).insertLikers(listOf(Liker(1, "ann", "", "p1"), Liker(1, "ann", "", "p2"),
            Liker(1, "ann", "", "p4"), Liker(2, "bob", "", "p1"), Liker(3, "cy", "", "p3")))
        // bob has three comment rows on two posts, and the screens show 2 for him, so comments are
        // counted per post.
        CommenterRepository(app).insertCommenters(listOf(Commenter(2, "bob", "", "p1"), Commenter(2, "bob", "", "p1"),
            Commenter(2, "bob", "", "p2"), Commenter(1, "ann", "", "p4"), Commenter(3, "cy", "", "p3")))
        // In range 6 #sun is on p1, p2 and p4 (3), #sea on p1 and p4 (2) and #sky on p4 (1). #old
        // is only on p3, in range 7.
        HashTagRepository(app).insertHashTags(listOf("#sun" to "p1", "#sea" to "p1", "#sun" to "p2", "#sun" to "p4",
            "#sea" to "p4", "#sky" to "p4", "#old" to "p3").map { HashTag(it.first, it.second) })
        // User 9, me, is tagged on p2 and p4; the likes page test sets id_user_current to 9 and
        // expects 2 tagged posts.
        UserTagRepository(app).insertUserTags(listOf(UserTag(5, "eve", "Eve", "", "p1"), UserTag(6, "fay", "Fay", "", "p3"), UserTag(9, "me", "Me", "", "p2"), UserTag(9, "me", "Me", "", "p4")))
        // ann is the only follower, which leaves bob as the one liker who is not a follower.
        FollowerRepository(app).insertFollowers(listOf(Follower(1, "ann", "Ann", "", false, false, true)))
    }

    @After
    fun close() = UserDataRoomDB.destroyInstance()

    private fun post(id: String, takenAt: Long) = Media(id, id, takenAt, "", "", "", 0, 0, false, 0, false)

    /**
     * A from value of 0 opens the default list for each screen.
     */
    private fun <A : Activity> open(cls: Class<A>, from: Int = 0): A =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra("from_activity", from)).setup().get()

    /** The shown rows as "name|likes|comments", once they equal expected or after ~3 s. */
    private fun assertRows(a: Activity, vararg expected: String) {
        // Rereads the RecyclerView's attached children on every call. Each row joins three text
        // views, so a blank column leaves an empty field, as in ann|3| on the likers screen.
        val rows = {
            val rcl = a.findViewById<RecyclerView>(R.id.rclCommon)
            (0 until rcl.childCount).map { i ->
                listOf(R.id.txtRowName, R.id.txtRowLikes, R.id.txtRowComments)
                    .joinToString("|") { rcl.getChildAt(i).findViewById<TextView>(it).text }
            }
        }
        // Up to 151 rounds of idling plus 20 ms, about 3 s, ending early once the rows match.
        for (i in 0..150) {
            shadowOf(Looper.getMainLooper()).idle()
            if (rows() == expected.toList()) break
            Thread.sleep(20)
        }
        // Repeating the comparison after the loop makes a timeout fail with the last rows shown.
        assertEquals(expected.toList(), rows())
        val empty = if (expected.isEmpty()) View.VISIBLE else View.INVISIBLE
        // txtNoItem is VISIBLE only when no rows are expected and INVISIBLE otherwise, never GONE.
        assertEquals(empty, a.findViewById<View>(R.id.txtNoItem).visibility)
    }

    /**
     * Selects the tab without waiting; assertRows does the waiting.
     */
    private fun tab(a: Activity, position: Int) = a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)!!.select()

    private fun search(a: Activity, s: String) = a.findViewById<EditText>(R.id.edtSearch).setText(s)

    /** Selects tab [position]; the screen then follows only the new range's list, not the one before. */
    private fun <V : ViewModel> tab(a: Activity, position: Int, vm: Class<V>, lists: (V) -> LiveData<out LiveData<*>>) {
        // Captures the inner list LiveData of the current range. ViewModelProvider on the activity
        // returns the same ViewModel the screen uses.
        val before = lists(ViewModelProvider(a as ViewModelStoreOwner).get(vm)).value!!
        tab(a, position)
        for (i in 0..150) {
            shadowOf(Looper.getMainLooper()).idle()
            // An identity check: switching ranges makes the outer LiveData hold a new inner
            // LiveData.
            if (lists(ViewModelProvider(a).get(vm)).value !== before) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        // After a last idle, the previous range's list must have no observers, so its results can
        // no longer reach the screen.
        assertFalse(before.hasObservers())
    }

    @Test
    fun likesPageOpensEachScreen() {
        // Id 9 is the user tagged on p2 and p4.
        Hawk.put("id_user_current", 9L)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, LikesFragment.getInstance()).commitNow()
        host.findViewById<View>(R.id.btnBestFriends).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(MostLikeCommentToYouActivity::class.java.name, started.component!!.className)
        // The best-friends button opens the likes-and-comments screen in mode 2.
        assertEquals(2, started.getIntExtra("from_activity", -1))
        // The tagged count loads asynchronously, so this polls for non-empty text before
        // comparing.
        for (i in 0..150) {
            shadowOf(Looper.getMainLooper()).idle()
            if (host.findViewById<TextView>(R.id.txtNbTaggedUsers).text.isNotEmpty()) break
            Thread.sleep(20)
        }
        assertEquals("Tagged in 2 of your posts", host.findViewById<TextView>(R.id.txtNbTaggedUsers).text.toString())
    }

    @Test
    fun likersScreen() {
        val a = open(MostLikeToYouActivity::class.java)
        assertEquals(6, a.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        // By default the most likes come first: ann with 3 in range 6, then bob with 1.
        assertRows(a, "ann|3|", "bob|1|")
        tab(a, 7, LikerViewModel::class.java) { it.getLikers() }
        assertRows(a, "cy|1|")
        // No post falls in range 9, so the list is empty and txtNoItem shows.
        tab(a, 9)
        assertRows(a)
        tab(a, 10)
        // Range 10 includes cy's p3 too; the search b leaves only bob.
        search(a, "b")
        assertRows(a, "bob|1|")
        // Mode 1 reverses the order, putting the fewest likes first.
        assertRows(open(MostLikeToYouActivity::class.java, 1), "bob|1|", "ann|3|")
        // Secret admirers: likers who don't follow the account.
        assertRows(open(MostLikeToYouActivity::class.java, 2), "bob|1|")
    }

    @Test
    fun commentersScreen() {
        val a = open(MostCommenterToYouActivity::class.java)
        // bob commented on 2 posts and ann on 1, so bob comes first.
        assertRows(a, "bob||2", "ann||1")
        search(a, "an")
        assertRows(a, "ann||1")
        tab(a, 7, CommenterViewModel::class.java) { it.commenters }
        // The search an stays in force across the tab change, and cy, the only commenter in range
        // 7, does not match it.
        assertRows(a)
        search(a, "")
        assertRows(a, "cy||1")
        // Mode 1 again lists from the smallest count up.
        assertRows(open(MostCommenterToYouActivity::class.java, 1), "ann||1", "bob||2")
    }

    @Test
    fun likesAndCommentsScreen() {
        // ann comes first by default and last in mode 1.
        assertRows(open(MostLikeCommentToYouActivity::class.java), "ann|3|1", "bob|1|2")
        assertRows(open(MostLikeCommentToYouActivity::class.java, 1), "bob|1|2", "ann|3|1")
        val bestFriends = open(MostLikeCommentToYouActivity::class.java, 2)
        assertRows(bestFriends, "ann|3|1", "bob|1|2")
        tab(bestFriends, 8, LikeCommentViewModel::class.java) { it.likesAndComments }
        // Range 8 holds no posts, so the best-friends list empties.
        assertRows(bestFriends)
    }

    @Test
    fun hashTagScreen() {
        val a = open(HashTagActivity::class.java)
        assertRows(a, "#sun|3|", "#sea|2|", "#sky|1|")
        assertEquals("3", a.findViewById<TextView>(R.id.txtNbPost).text.toString())
        // Three posts in range 6 carry hashtags (p1, p2, p4), and three distinct tags appear.
        assertEquals("3", a.findViewById<TextView>(R.id.txtNbHashTag).text.toString())
        search(a, "s")
        // s is already typed when the tab changes; #old has no s, so range 7 shows nothing until
        // the search is cleared.
        tab(a, 7, HashTagViewModel::class.java) { it.hashTags }
        assertRows(a)
        search(a, "")
        assertRows(a, "#old|1|")
        // Only p3 falls in range 7.
        assertEquals("1", a.findViewById<TextView>(R.id.txtNbPost).text.toString())
        assertRows(open(HashTagActivity::class.java, 1), "#sky|1|", "#sea|2|", "#sun|3|")
    }

    @Test
    fun taggedUsersScreen() {
        val a = open(UserTagActivity::class.java)
        // me is tagged on two posts in range 6 and eve on one; fay's p3 falls only in range 7.
        assertRows(a, "me|2|", "eve|1|")
        tab(a, 7)
        assertRows(a, "fay|1|")
    }

    @Test
    fun rangeBoundsFollowThePositions() {
        // inRange hands the bounds of a position to the lambda; collecting them as a list lets the
        // checks below compare both ends.
        val bounds = { p: Int -> TimeRangeRepository.inRange(p) { from, to -> listOf(from, to) } }
        val now = System.currentTimeMillis() / 1000
        // Position 0 spans 86401 seconds, one day plus one second, ending at about now.
        assertEquals(86401L, bounds(0)[1] - bounds(0)[0])
        assertEquals(true, bounds(0)[1] - now in 0..2)
        assertEquals(listOf(DateUtils.lastYearStart, DateUtils.thisYearStart), bounds(6))
        // Position 10 is unbounded at both ends.
        assertEquals(listOf(Long.MIN_VALUE, Long.MAX_VALUE), bounds(10))
    }
}

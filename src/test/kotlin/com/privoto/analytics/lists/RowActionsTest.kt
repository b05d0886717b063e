/*
 * Drives the follow-list row buttons end to end against the StubApi server, on Robolectric screens
 * whose rows setUp seeds into the account's Room databases from the stub's following and pending
 * lists. Each test finds a row's user by matching its shown username to a stub person and clicks
 * the row's action button. It then polls with waitUntil until the screen count and the local
 * tables reach the expected state, and checks the stub's own sets to confirm the server saw the
 * change.
 */
package com.privoto.analytics.lists

import android.view.View
import androidx.lifecycle.ViewModelStore
import com.privoto.analytics.lists.ListsTestSupport.app
import com.privoto.analytics.lists.ListsTestSupport.io
import com.privoto.analytics.lists.ListsTestSupport.row
import com.privoto.analytics.lists.ListsTestSupport.rowOf
import com.privoto.analytics.lists.ListsTestSupport.waitUntil
import com.privoto.analytics.model.FollowerPending
import com.privoto.analytics.model.Following
import com.privoto.analytics.view.activity.FollowerPendingActivity
import com.privoto.analytics.view.activity.FollowingActivity
import com.privoto.analytics.view.activity.UnfollowedActivity
import android.widget.TextView
import com.privoto.analytics.R
import com.privoto.analytics.lists.ListsTestSupport.list
import com.privoto.analytics.lists.ListsTestSupport.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.StubApi
import unnamed.FollowerPendingRepository
import unnamed.FollowingRepository

/** Row actions through FollowersViewModel, UserActionManager and the executor, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class RowActionsTest {
    /**
     * A new stub server for each test instance; start() in setUp returns the base URL the app
     * reads from the api.base_url system property, so the property has to be set before any screen
     * is built.
     */
    private val stub = StubApi()
    /**
     * Holds the FollowersViewModel made in setUp; clearing it in tearDown ends that view model so
     * it does not carry into the next test.
     */
    private val store = ViewModelStore()

    @Before
    fun setUp() {
        System.setProperty("api.base_url", stub.start())
        ListsTestSupport.openAccount("actions")
        // Creates the row action handler that MainActivity would otherwise hold, in the test's own
        // store, before any list screen opens.
        ListsTestSupport.followersViewModel(store)
        io {
            FollowingRepository(app).insertFollowings(stub.following.map { p ->
                stub.people.getValue(p).let { Following(it.pk, it.username, it.fullName, null, true, false, false) } })
            FollowerPendingRepository(app).insertFollowerPending(stub.pending.map { p ->
                stub.people.getValue(p).let { FollowerPending(it.pk, it.username, it.fullName, null, false, false, false, false) } })
        }
    }

    @After
    fun tearDown() {
        store.clear()
        stub.server.shutdown()
    }

    /**
     * Opens the Following screen and blocks until its count text matches the stub, e.g. "3 users"
     * for three seeded rows, so the list has loaded before a row is read.
     */
    private fun followingScreen() = Robolectric.buildActivity(FollowingActivity::class.java).setup().get().also { a ->
        waitUntil("following rows") { a.text(R.id.txtCount) == "${stub.following.size} users" }
    }

    @Test
    fun unfollowFromFollowingCallsTheServerThenYouUnfollowedFollowsBack() {
        val a = followingScreen()
        val before = stub.following.size
        val row = rowOf(a.list(), 0)
        val name = row.text(R.id.txtUsername)
        val pk = stub.people.values.first { it.username == name }.pk
        assertEquals("Unfollow", row.text(R.id.btnAction))
        row.findViewById<TextView>(R.id.btnAction).performClick()
        // Both conditions are needed: the count dropping by one shows the list refreshed, and the
        // YouUnFollowed row shows the unfollow was recorded locally.
        waitUntil("unfollowed") { a.text(R.id.txtCount) == "${before - 1} users" && row("YouUnFollowed", pk) != null }
        assertFalse(pk in stub.following)

        // "You unfollowed" offers Follow on the row, not busy, and following back reaches the server.
        val unfollowed = Robolectric.buildActivity(UnfollowedActivity::class.java).setup().get()
        // Only the one user unfollowed above is expected on this screen, so the count reads "1
        // users".
        waitUntil("you unfollowed row") { unfollowed.text(R.id.txtCount) == "1 users" }
        val back = rowOf(unfollowed.list(), 0)
        assertEquals(View.GONE, back.findViewById<View>(R.id.prgAction).visibility)
        assertEquals("Follow", back.text(R.id.btnAction))
        back.findViewById<TextView>(R.id.btnAction).performClick()
        // Following back has to move the user out of YouUnFollowed and into Following locally, and
        // back into the stub's following set.
        waitUntil("followed back") { pk in stub.following && row("YouUnFollowed", pk) == null && row("Following", pk) != null }
    }

    @Test
    fun acceptingARequestMovesTheUserIntoFollowersAndGained() {
        val a = Robolectric.buildActivity(FollowerPendingActivity::class.java).setup().get()
        waitUntil("requests") { a.text(R.id.txtCount) == "${stub.pending.size} users" }
        val row = rowOf(a.list(), 0)
        val pk = stub.people.values.first { it.username == row.text(R.id.txtUsername) }.pk
        row.findViewById<TextView>(R.id.btnAction).performClick()
        // Accepting one request should leave the user in Follower and GainFollower and take them
        // out of FollowerPending.
        waitUntil("accepted") { row("Follower", pk) != null && row("GainFollower", pk) != null && row("FollowerPending", pk) == null }
        assertTrue(pk in stub.followers)
    }

    @Test
    fun aFailedActionShowsTheErrorAndTheRowIsUsableAgain() {
        // The stub answers friendships/destroy with 403 and this message, so the unfollow click
        // fails and the toast should show the same text.
        stub.fail("friendships/destroy", 403, "Try again later")
        val a = followingScreen()
        rowOf(a.list(), 0).findViewById<TextView>(R.id.btnAction).performClick()
        waitUntil("error toast") { ShadowToast.getTextOfLatestToast() == "Try again later" }
        // rowOf lays the list out again on every poll because the row may be rebound after the
        // failure; the button must come back visible and enabled.
        waitUntil("row usable") { rowOf(a.list(), 0).findViewById<TextView>(R.id.btnAction).let { it.visibility == View.VISIBLE && it.isEnabled } }
        // A failed unfollow leaves the count as it was.
        assertEquals(stub.following.size.toString() + " users", a.text(R.id.txtCount))
    }
}

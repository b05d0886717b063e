/*
 * Checks how FollowersViewModel rewrites user 7's rows when FollowEvent outcomes arrive on RxBus.
 * Setup opens an account database, creates the view model in a ViewModelStore, and seeds user 7 in
 * Follower, FollowerCache and YouUnFollowed. Each test posts outcomes and polls rows until the
 * expected flags appear. Clearing the store afterwards ends the view model with its test.
 */
package com.privoto.analytics.lists

import androidx.lifecycle.ViewModelStore
import com.privoto.analytics.lists.ListsTestSupport.app
import com.privoto.analytics.lists.ListsTestSupport.io
import com.privoto.analytics.lists.ListsTestSupport.row
import com.privoto.analytics.lists.ListsTestSupport.waitUntil
import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.FollowerCache
import com.privoto.analytics.model.UserCommon
import com.privoto.analytics.model.YouUnFollowed
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.CommentRepository
import unnamed.FollowEvent
import unnamed.FollowerRepository
import unnamed.RxBus

/** FollowersViewModel's database rules for each action outcome. */
@RunWith(RobolectricTestRunner::class)
class ActionRulesTest {
    private val store = ViewModelStore()
    /**
     * Reads the Follower row for id 7 anew on each access. It is null once the row is deleted, and
     * flags come back as "1" or "0" strings.
     */
    private val follower get() = row("Follower", 7)

    @Before
    fun setUp() {
        ListsTestSupport.openAccount("rules")
        // The view model is created before any outcome is posted.
        ListsTestSupport.followersViewModel(store)
        io {
            FollowerRepository(app).insertFollowers(listOf(Follower(7, "gus", "Gus", null, false, false, false)))
            CommentRepository(app).addFollowerCache(FollowerCache(7, "gus", "Gus", null, false, false))
            CommentRepository(app).addYouUnFollowed(YouUnFollowed(7, "gus", "Gus", null, false, false, false))
        }
    }

    @After
    fun tearDown() = store.clear()

    /**
     * The type string picks the rule; the event carries user 7 and the message m.
     */
    private fun outcome(type: String) = RxBus.get().onNext(FollowEvent(UserCommon(7, "gus", "Gus", null, false, false), type, "m"))

    @Test
    fun followRequestCancelAndUnfollowMoveTheUserBetweenLists() {
        outcome("requested")
        // A request sets requestedByViewer without marking the user as followed.
        waitUntil("requested") { follower!!["requestedByViewer"] == "1" && follower!!["followedByViewer"] == "0" }
        outcome("cancel_follow_success")
        waitUntil("request cancelled") { follower!!["requestedByViewer"] == "0" }
        outcome("follow_success")
        // follow_success adds a Following row, sets followedByViewer and removes the user from
        // YouUnFollowed; un_follow_success reverses all three.
        waitUntil("followed") { row("Following", 7) != null && follower!!["followedByViewer"] == "1" && row("YouUnFollowed", 7) == null }
        outcome("un_follow_success")
        waitUntil("unfollowed") { row("Following", 7) == null && row("YouUnFollowed", 7) != null && follower!!["followedByViewer"] == "0" }
    }

    @Test
    fun removeMakesALostFollowerAndAFailureOnlyClearsTheBusyFlag() {
        io { CommentRepository(app).setProcessing(7, true) }
        // setProcessing marks the row busy before the failure arrives.
        assertEquals("1", follower!!["isLoad"])
        outcome("follow_failed")
        waitUntil("not busy") { follower!!["isLoad"] == "0" }
        // follow_failed only clears isLoad; followedByViewer stays 0.
        assertEquals("0", follower!!["followedByViewer"])
        outcome("remove_success")
        // remove_success records a LostFollower and deletes the Follower and FollowerCache rows.
        waitUntil("lost") { row("LostFollower", 7) != null && follower == null && row("FollowerCache", 7) == null }
    }
}

/*
 * Runs database-level tests of the repositories. A plain Application replaces the app class, so
 * its startup never runs, and each test opens Hawk and the per-account databases itself. One test
 * seeds a post and a user tag at each range's lower bound, then checks which tags each of the
 * eleven range positions and the search return. The other test checks that UserDataRoomDB keeps
 * one file per account, reopens the stored account after a close, and is emptied by
 * clearAllTables.
 */
package com.privoto.analytics.database

import android.app.Application
import androidx.arch.core.executor.testing.InstantTaskExecutorRule
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.Media
import com.privoto.analytics.model.User
import com.privoto.analytics.model.UserTag
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.DateUtils
import unnamed.FollowerRepository
import unnamed.FollowingRepository
import unnamed.MediaRepository
import unnamed.UserTagRepository
import unnamed.UserTagRangeRepository
import unnamed.UserRepository

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalDataTest {
    /**
     * Makes architecture-component tasks run synchronously, so rows() can read results right after
     * it starts observing.
     */
    @get:Rule val instant = InstantTaskExecutorRule()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before fun open() {
        Hawk.init(app).build()
        // The account name becomes part of the database file name, as the user_data_alice.db check
        // below shows.
        UserDataRoomDB.open(app, "alice")
        DynamicsRoomDB.open(app, "alice")
    }

    /**
     * Closing after each test stops the next test from reusing a singleton bound to a previous
     * account.
     */
    @After fun close() {
        UserDataRoomDB.destroyInstance()
        DynamicsRoomDB.destroyInstance()
    }

    /**
     * Returns whatever the observer received synchronously inside observeForever; if the LiveData
     * has no value yet, the result is empty. Observers are never removed, so each call adds one
     * more.
     */
    private fun <T> LiveData<PagedList<T>>.rows(): List<T> {
        var rows: List<T> = emptyList()
        observeForever { rows = it.toList() }
        return rows
    }

    /**
     * Only the id and the time matter; the other fields are fillers.
     */
    private fun media(id: String, time: Long) =
        Media(id, id, time, "", "", "", 0, 0, false, 0, false)

    @Test
    fun tagsComeBackForEachTimeRangeAndSearch() {
        // Seconds since the epoch, the unit the DateUtils bounds are compared in.
        val now = System.currentTimeMillis() / 1000
        // One post at the lower bound of each range (0: an hour ago), one older than all of them
        val times = listOf(now - 3600, DateUtils.weekStartMillis, DateUtils.weekRange[0],
            DateUtils.thisMonthStart, DateUtils.lastMonthStart, DateUtils.thisYearStart,
            DateUtils.lastYearStart, DateUtils.twoYearsAgoStart, DateUtils.threeYearsAgoStart,
            DateUtils.fourYearsAgoStart, DateUtils.fourYearsAgoStart - 86400)
        // Post m_i is taken at times[i]; m10 is older than every lower bound.
        MediaRepository(app).insertMedia(times.mapIndexed { i, t -> media("m$i", t) })
        // Each post gets a tag for user u_i with id i. One extra u0 tag sits on m10, so u0 has two
        // tags and one of them falls outside every closed range.
        UserTagRepository(app).insertUserTags(times.indices.map { UserTag(it.toLong(), "u$it", "", "", "m$it") } +
            UserTag(0, "u0", "", "", "m10"))
        assertEquals(11, MediaRepository(app).getMediaCount())

        val tags = UserTagRangeRepository(app, CompositeDisposable())
        // An empty query lists everything; the outer LiveData needs a value before any page is
        // built.
        tags.searchQuery.value = ""
        // A closed range ends where the next newer one starts, which it leaves out
        val next = mapOf(2 to 1, 4 to 3, 6 to 5, 7 to 6, 8 to 7, 9 to 8)
        for (position in 0..10) {
            tags.setTagType(position)
            val names = tags.getPagedTags.value!!.rows().map { it.username }
            assertTrue("$position: $names", "u$position" in names)
            // u10's only post predates every lower bound, so only position 10 may include it.
            assertEquals("$position: $names", position == 10, "u10" in names)
            next[position]?.let { assertFalse("$position: $names", "u$it" in names) }
        }
        // The loop ends on position 10, so this is the unbounded list, where both of u0's tags
        // count.
        val all = tags.getPagedTags.value!!
        assertEquals(11, all.rows().size)
        // Grouped per user: u0 is tagged twice and comes first
        assertEquals("u0", all.rows()[0].username)
        assertEquals(2, all.rows()[0].countTag)

        tags.searchQuery.value = "u1"
        // u1 matches both u1 and u10, so the search is not an exact-equality match.
        assertEquals(setOf("u1", "u10"), all.rows().map { it.username }.toSet())
        // %% behaves like the empty query and brings back all 11 users.
        tags.searchQuery.value = "%%"
        assertEquals(11, all.rows().size)
    }

    @Test
    fun eachAccountHasItsOwnDataAndClearDataEmptiesIt() {
        fun follower(id: Long) = Follower(id, "f$id", "", "", false, false, false)
        // A new repository on each call picks up whichever UserDataRoomDB instance is open at that
        // moment.
        fun followers() = FollowingRepository(app).run { searchQuery.value = ""; followerPages.rows().map { it.id } }
        UserRepository(app).saveUser(User(7, "alice"))
        FollowerRepository(app).insertFollowers(listOf(follower(1)))

        // Opening bob switches to a separate file, so alice's follower 1 is not visible.
        UserDataRoomDB.open(app, "bob")
        assertEquals(emptyList<Long>(), followers())
        FollowerRepository(app).insertFollowers(listOf(follower(2)))
        // Both accounts have their own file under getDatabasePath, named after the account.
        assertTrue(app.getDatabasePath("user_data_alice.db").exists())
        assertTrue(app.getDatabasePath("user_data_bob.db").exists())

        // After a close, the next access opens the stored current account's file
        UserDataRoomDB.destroyInstance()
        // username_user_current selects the file that the next getInstance opens, so follower 1
        // from alice's file comes back.
        Hawk.put("username_user_current", "alice")
        assertEquals(listOf(1L), followers())

        // Both databases are cleared: the user list and the current account's followers come back
        // empty.
        UserRoomDB.getInstance(app).clearAllTables()
        UserDataRoomDB.getInstance(app).clearAllTables()
        assertEquals(emptyList<Long>(), followers())
        assertEquals(0, UserRepository(app).getUsers().size)
    }
}

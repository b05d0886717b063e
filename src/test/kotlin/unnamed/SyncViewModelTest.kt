/*
 * Runs SyncViewModel's whole sync under Robolectric against the stub API, wired the way
 * MainActivity wires it, and checks what lands in the three Room databases. The sync helper hangs
 * observers on the loaders' LiveData and starts the sync. It then pumps the main looper until a
 * loader reports failure, or until the end status has come and the lost-follower walk has emptied.
 * SyncViewModel keeps lostFollowers, unfollowIndex and isSyncing as shared static state. setUp
 * resets the first two, stores the current user id in Hawk and inserts the signed-in user row. The
 * first test syncs twice, changing the stub's followers in between, to see gained, lost and
 * blocked followers and the stat deltas.
 */
package unnamed

import android.os.Looper
import androidx.lifecycle.Observer
import androidx.room.RoomDatabase
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.database.UserRoomDB
import com.privoto.analytics.model.User
import com.privoto.analytics.model.UserBlockMe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubApi

@RunWith(RobolectricTestRunner::class)
class SyncViewModelTest {
    private val stub = StubApi()
    private val app = RuntimeEnvironment.getApplication()
    private val me get() = stub.me.pk

    @Before
    fun setUp() {
        System.setProperty("api.base_url", stub.start())
        Hawk.put("id_user_current", me)
        SyncViewModel.lostFollowers.clear()
        SyncViewModel.unfollowIndex = 0
        UserRoomDB.getInstance(app).userDao().insertUser(User(me, "sam.rivers", "Sam Rivers"))
    }

    @After
    fun tearDown() {
        stub.server.shutdown()
        UserDataRoomDB.destroyInstance()
        DynamicsRoomDB.destroyInstance()
    }

    /**
     * Reads the first column of every row as a string through the database's own SQLite helper,
     * without going through any DAO.
     */
    private fun rows(db: RoomDatabase, sql: String): List<String> =
        db.openHelper.readableDatabase.query(sql).use { c -> List(c.count) { c.moveToPosition(it); c.getString(0) } }

    /**
     * COUNT(*) yields a single row, hence [0].
     */
    private fun count(db: RoomDatabase, table: String) = rows(db, "SELECT COUNT(*) FROM $table")[0].toInt()

    /** One sync driven as MainActivity drives it: the failure message, or null once it has ended. */
    private fun sync(first: Boolean): String? {
        val vm = SyncViewModel(me.toString(), first, app)
        var loaded = 0
        var pairs = 0
        var failed: String? = null
        var ended = false
        val step = Observer<ViewerUpdate> {
            // Five loaded steps: the followers/following pair counts once, plus medias, videos,
            // stories and likes; account stats are loaded only after the fifth.
            if (it.status == "loaded" && ++loaded == 5) vm.loadAccountStats()
            if (it.status == "failed") {
                // The first failure's message becomes the return value. The remaining loaders are
                // stopped, and the loop below ends because failed is now set.
                failed = it.message
                vm.clearDisposables()
                SyncViewModel.isSyncing = true
            }
        }
        // followers and following count as one step, when the second of them has loaded
        val pair = Observer<ViewerUpdate> { if (it.status != "loaded" || ++pairs == 2) step.onChanged(it) }
        vm.followersLiveData.observeForever(pair)
        vm.followingsLiveData.observeForever(pair)
        listOf(vm.mediasLiveData, vm.videosLiveData, vm.storiesLiveData, vm.likesLiveData).forEach { it.observeForever(step) }
        vm.loadStatus.observeForever {
            if (it == "begin_sync_data") SyncViewModel.isSyncing = false
            // ended reflects only the latest status, so it turns false again if any status follows
            // end_sync_data.
            ended = it == "end_sync_data"
        }
        // A sync status naming HTTP 404 goes to handleNotFound and a plain "loaded" to
        // handleLoaded; any other status is ignored.
        vm.syncStatus.observeForever { if (it.contains("HTTP 404")) vm.handleNotFound() else if (it == "loaded") vm.handleLoaded() }
        vm.startSyncData()
        val end = System.currentTimeMillis() + 30_000
        // Polls for up to 30 seconds. Idling the main looper delivers posted LiveData values, and
        // the sleep leaves time for the stub and background work.
        while (failed == null && !(ended && SyncViewModel.lostFollowers.isEmpty())) {
            assertTrue("sync timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Called directly, since no owner clears this view model.
        vm.onCleared()
        return failed
    }

    @Test
    fun syncStoresTheListsThenFindsGainedAndLostFollowers() {
        assertNull(sync(first = true))
        val data = UserDataRoomDB.getInstance(app)
        val dyn = DynamicsRoomDB.getInstance(app)
        assertEquals(listOf(62, 36, 8, 64, 3, 5),
            listOf("Follower", "Following", "FollowerPending", "Media", "Story24h", "Liked").map { count(data, it) })
        listOf("Liker", "Commenter", "UserTag", "HashTag", "Image", "Video").forEach { assertTrue(it, count(data, it) > 0) }
        // The cache holds one row per follower, matching the 62 in Follower.
        assertEquals(62, count(dyn, "FollowerCache"))
        val totals = "SELECT SUM(countLike) FROM Media"
        val likes1 = rows(data, totals)[0].toInt()

        // one follower blocks the account (404 from then on), one leaves, one is new
        val (blocked, left) = stub.followers.take(2)
        stub.block(blocked)
        stub.followers.remove(left)
        // 2063 is put first in the stub's followers, so the next sync sees it as gained.
        stub.followers.add(0, 2063L)
        // left is recorded beforehand as blocking the account, so the walk must find its profile
        // answering and take it out of UserBlockMe.
        UserBlockMeRepository(app).insertBlockMe(UserBlockMe(left.toString(), "x", "x", "x", true))
        assertNull(sync(first = false))

        assertEquals(listOf("2063"), rows(dyn, "SELECT id FROM GainFollower"))
        assertEquals(setOf("$blocked", "$left"), rows(dyn, "SELECT id FROM LostFollower").toSet())
        // the walk: a profile answering 404 goes into blocked-me, one that answers goes out of it
        assertEquals(listOf("$blocked"), rows(dyn, "SELECT id FROM UserBlockMe"))
        // 61 = 62 - 2 lost + 1 gained.
        assertEquals(61, count(dyn, "FollowerCache"))
        // stats: each stored value is the new total less the one stored by the previous sync
        val likes2 = rows(data, totals)[0].toInt()
        // The likes total must differ between the two syncs, or the delta check below would prove
        // nothing.
        assertTrue(likes1 != likes2)
        assertEquals(listOf("0/${likes2 - likes1}"),
            rows(UserRoomDB.getInstance(app), "SELECT followerCount || '/' || followingCount FROM User WHERE id = $me"))
    }

    @Test
    fun failedLoaderStopsTheSyncWithItsMessage() {
        // The switch matches any request whose path contains query_id, and its 403 reaches the
        // sync as an HTTP error message.
        stub.fail("query_id", 403)
        assertTrue(sync(first = true)!!.contains("HTTP 403"))
        stub.heal()
        // With code 200 the story answer is a body whose status and message are both fail, and
        // that message becomes the sync's failure.
        stub.fail("/story", 200, "fail")
        assertEquals("fail", sync(first = true))
        stub.heal()
        stub.fail("friendships/pending", 200)
        // Here the sync reports the pending loader's own text rather than the stub's message.
        assertEquals("Get user pending status failed", sync(first = true))
        stub.heal()
        // After heal, a new first sync still ends normally after the failed ones.
        assertNull(sync(first = true))
    }
}

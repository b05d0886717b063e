/*
 * Exercises account handling with a stub server holding two accounts read from two JSON files: the
 * first data load, the accounts panel on the main screen, logging out, and swapping accounts
 * during and after a sync. Accounts are added through store(), which writes the user row with its
 * cookie and, for the current one, the Hawk keys and MainActivity.syncTag. Screens are followed
 * through the Host helper and polled with Host.until; started() consumes the next started intent
 * to check which screen a step opened.
 */
package com.privoto.analytics.start

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.R
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.database.UserRoomDB
import com.privoto.analytics.model.User
import com.privoto.analytics.view.activity.FirstProcessDataActivity
import com.privoto.analytics.view.activity.LoginActivity
import com.privoto.analytics.view.activity.MainActivity
import com.privoto.analytics.view.activity.MostLikeToYouActivity
import com.privoto.analytics.view.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubApi
import stubs.launcher.Host
import java.io.File

/** The first data load, a stored account's login and the accounts panel. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    private val stub = StubApi(File("stubs/account.json"), File("stubs/account2.json"))
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read lists the accounts left after any logouts.
     */
    private val users get() = UserRoomDB.getInstance(app).userDao().allUsersNow.map { it.username }

    @Before
    fun setUp() {
        System.setProperty("api.base_url", stub.start())
        // Resets the account list and the static fields on LoginActivity and MainActivity, which
        // outlive a single screen and would otherwise carry over between tests.
        UserRoomDB.getInstance(app).clearAllTables()
        LoginActivity.timestamp = 0
        MainActivity.loading = false
    }

    @After
    fun tearDown() {
        stub.server.shutdown()
        UserDataRoomDB.destroyInstance()
        DynamicsRoomDB.destroyInstance()
    }

    private fun store(pk: Long, name: String, current: Boolean = true) {
        // Built from the pk as both ds_user_id and sessionid, so each stored account gets its own
        // cookie.
        val cookie = "ds_user_id=$pk; sessionid=$pk"
        UserRoomDB.getInstance(app).userDao().insertUser(User(pk, name, name, "http://localhost/$pk.jpg", cookie = cookie))
        if (current) {
            Hawk.put("id_user_current", pk)
            Hawk.put("username_user_current", name)
            MainActivity.syncTag = cookie
        }
    }

    /**
     * Peeking waits without consuming; nextStartedActivity then removes the intent, so each call
     * checks one start and uses it up.
     */
    private fun started(cls: Class<*>): Boolean =
        Host.until { shadowOf(app).peekNextStartedActivity() != null } &&
            shadowOf(app).nextStartedActivity.component?.className == cls.name

    @Test
    fun firstLoadEndsOnMainOrShowsTheErrorAndKeepsTheFlag() {
        store(stub.me.pk, stub.me.username)
        // With the failed-first-load flag set, the login screen is expected to start
        // FirstProcessDataActivity.
        Hawk.put("first_load_data_fail", true)
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertTrue(started(FirstProcessDataActivity::class.java))
        // query requests fail with 403, so the first load shows its error view and the flag stays
        // true.
        stub.fail("query", 403)
        val failing = Robolectric.buildActivity(FirstProcessDataActivity::class.java).setup()
        assertTrue(Host.until { failing.get().findViewById<View>(R.id.txtFirstError).isShown })
        assertTrue(Hawk.get("first_load_data_fail", false))
        failing.pause().stop().destroy()

        // Ends the forced failures so the next first load can finish.
        stub.heal()
        val first = Robolectric.buildActivity(FirstProcessDataActivity::class.java).setup().get()
        val main = Host.next(first) as MainActivity
        // A successful first load removes the flag entirely, not just setting it false.
        assertFalse(Hawk.contains("first_load_data_fail"))
        assertTrue(Host.until { main.findViewById<TextView>(R.id.txtUserName).text.toString() == stub.me.username })
        assertEquals(stub.followers.size, followersStored())
    }

    /** The main screen without a sync: back from the login screen in add-account mode. */
    private fun mainWithoutSync(): MainActivity {
        // Drops earlier start intents so Host.next sees only the MainActivity opened by the back
        // press.
        shadowOf(app).clearNextStartedActivities()
        val adding = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)
            .putExtra("add_account", true)).setup().get()
        adding.onBackPressed()
        // The no_async entry in the screen's bundleArgs marks a main screen started without a
        // sync.
        return (Host.next(adding) as MainActivity).also { assertTrue(it.bundleArgs!!.getBoolean("no_async")) }
    }

    private fun rows(main: MainActivity): List<View> {
        val list = main.findViewById<RecyclerView>(R.id.rclUser)
        // Waits until every adapter item has a child view and there is more than one row, i.e. at
        // least one account besides the add-account row.
        assertTrue(Host.until { list.childCount == list.adapter!!.itemCount && list.childCount > 1 })
        return (0 until list.childCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The names on the accounts panel's rows. */
    private fun accountNames(main: MainActivity) = rows(main).map { it.findViewById<TextView>(R.id.txtAccountName).text.toString() }

    @Test
    fun panelSwapsAccountsAndLogsOut() {
        store(1, "a", current = false)
        store(2, "b")
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertTrue(started(MainActivity::class.java))

        // The current account "b" comes first, then the other, then the add-account row.
        assertEquals(listOf("b", "a", app.getString(R.string.start_add_account)), accountNames(mainWithoutSync()))
        // With no current account stored, every account is still listed.
        Hawk.put("id_user_current", 0L)
        // With id 0 stored as current, the panel lists "a" before "b".
        assertEquals(listOf("a", "b", app.getString(R.string.start_add_account)), accountNames(mainWithoutSync()))
        Hawk.put("id_user_current", 2L)
        // Row 2 is the add-account row; it leads through one screen to LoginActivity in
        // add_account mode.
        val adding = mainWithoutSync().also { rows(it)[2].performClick() }
        val login = Host.next(Host.next(adding)!!) as LoginActivity
        assertTrue(login.intent.getBooleanExtra("add_account", false) && login.findViewById<View>(R.id.btnLoginWithFb).isShown)
        // Row 0 is the current account "b"; choosing it shows the R.string.a8 toast instead of
        // switching.
        rows(mainWithoutSync())[0].performClick()
        assertTrue(Host.until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.a8) })
        // Row 1 is "a"; choosing it restarts at SplashActivity with id 1 stored as current.
        rows(mainWithoutSync())[1].performClick()
        assertTrue(started(SplashActivity::class.java))
        assertEquals(1L, Hawk.get("id_user_current", 0L))

        // Logging out "a" moves to "b"; logging out "b" leaves no account and the login screen.
        var main = mainWithoutSync()
        main.findViewById<View>(R.id.btnLogout).performClick()
        Host.next(Host.next(main)!!)
        assertTrue(started(MainActivity::class.java))
        // Only "b" is left in the account database after "a" logs out.
        assertEquals(listOf("b"), users)
        main = mainWithoutSync()
        main.findViewById<View>(R.id.btnLogout).performClick()
        Host.next(Host.next(main)!!)
        // The default of 1 keeps the wait from passing before 0 is actually written.
        assertTrue(Host.until { Hawk.get("id_user_current", 1L) == 0L })
        assertEquals(emptyList<String>(), users)
    }

    /**
     * Counts follower rows in the current account's database.
     */
    private fun followersStored() = UserDataRoomDB.getInstance(app).openHelper.readableDatabase
        .query("SELECT COUNT(*) FROM Follower").use { it.moveToFirst(); it.getInt(0) }

    /**
     * Both the shown username and the stored follower count must match the account, so a screen
     * with one account's name and another's data does not pass.
     */
    private fun shows(main: MainActivity, a: StubApi.Account) =
        Host.until { main.findViewById<TextView>(R.id.txtUserName).text.toString() == a.me.username && followersStored() == a.followers.size }

    @Test
    fun aSwapWhileSyncingLetsTheNextMainScreenSync() {
        val (first, second) = stub.accounts
        store(first.me.pk, first.me.username, current = false)
        store(second.me.pk, second.me.username)
        // The follower and post pages keep failing and being retried: the sync goes on.
        stub.fail("query", 500)
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertTrue(started(MainActivity::class.java))
        // A second main screen starts the sync; loading becoming true shows it is under way.
        val syncing = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(Host.until { MainActivity.loading })
        // Index 1 on the panel is the non-current account, here first; whatever that step leads to
        // must end on a main screen that syncs and shows first's data.
        val splash = Host.pick(syncing.get(), 1)!!
        // The syncing screen is destroyed while MainActivity.loading is still true, and the next
        // main screen must still complete its own sync.
        syncing.pause().stop().destroy()
        stub.heal()
        assertTrue(shows(Host.next(Host.next(splash)!!) as MainActivity, first))
    }

    @Test
    fun addedAccountLoadsItsOwnDataThenTheFirstIsChosenAgain() {
        val (first, second) = stub.accounts
        // Starting from the splash screen, the flow ends on a main screen for first's pk.
        val main = Host.toMain(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), first.me.pk)!!
        assertTrue(shows(main, first))
        val added = Host.toMain(Host.pick(main, 1), second.me.pk)!!
        assertTrue(shows(added, second))
        // The added account is current, so it leads the panel ahead of first and the add-account
        // row.
        assertEquals(listOf(second.me.username, first.me.username, app.getString(R.string.start_add_account)), accountNames(added))

        // Secret admirers: likers who don't follow the account, each with a count of likes.
        val admirers = Robolectric.buildActivity(MostLikeToYouActivity::class.java,
            Intent(app, MostLikeToYouActivity::class.java).putExtra("from_activity", 2)).setup().get()
        val list = admirers.findViewById<RecyclerView>(R.id.rclCommon)
        assertTrue(Host.until { list.childCount > 0 })
        val names = second.admirers.map { stub.people.getValue(it).username }
        (0 until list.childCount).map { list.getChildAt(it) }.forEach {
            assertTrue(it.findViewById<TextView>(R.id.txtRowName).text.toString() in names)
            // Each visible row's name must be one of second's admirers, with a positive like
            // count.
            assertTrue(it.findViewById<TextView>(R.id.txtRowLikes).text.toString().toInt() > 0)
        }

        // Picking first again from the panel must load first's data back, and Hawk's current id
        // must follow.
        assertTrue(shows(Host.toMain(Host.pick(added, 1), first.me.pk)!!, first))
        assertEquals(first.me.pk, Hawk.get("id_user_current", 0L))
    }
}

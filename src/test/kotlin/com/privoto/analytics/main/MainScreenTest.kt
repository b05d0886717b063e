/*
 * Checks MainActivity's first start for a signed-in account against the stub server. setUp stores
 * the current account's id and name in Hawk, its cookie in MainActivity.syncTag and its user row
 * in UserRoomDB; each test then builds the screen and waits for its sync to end or fail. The first
 * test checks the five tabs, that the stored followers match the stub, and the drawer shortcuts;
 * the second makes one step fail and checks the error toast and that MainActivity.loading is back
 * to false.
 */
package com.privoto.analytics.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.R
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.database.UserRoomDB
import com.privoto.analytics.model.User
import com.privoto.analytics.view.activity.MainActivity
import com.privoto.analytics.view.activity.SettingActivity
import com.privoto.analytics.view.customview.xtablayout.XTabLayout
import org.junit.After
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val stub = StubApi()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("api.base_url", stub.start())
        val me = stub.me.pk
        // The cookie carries the stub's pk as ds_user_id, the same id stored in Hawk on the next
        // line.
        MainActivity.syncTag = "ds_user_id=$me; sessionid=s"
        Hawk.put("id_user_current", me)
        Hawk.put("username_user_current", "sam.rivers")
        UserRoomDB.getInstance(app).userDao().insertUser(User(me, "sam.rivers", "Sam Rivers", "http://localhost/p.jpg"))
    }

    @After
    fun tearDown() {
        // runCatching keeps an exception from the server shutdown from skipping the database
        // teardown below.
        runCatching { stub.server.shutdown() }
        // Drops the per-account database instances so the next test opens them afresh.
        UserDataRoomDB.destroyInstance()
        DynamicsRoomDB.destroyInstance()
    }

    /** Idles the main looper until the sync has ended (last_sync stored) or failed (a toast). */
    private fun waitForSyncEnd() {
        // Polls every 200 ms for at most 40 seconds and stops early once last_sync is nonzero or
        // any toast has been shown; on timeout it just returns and the caller's assert reports it.
        val end = System.currentTimeMillis() + 40_000
        do {
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
        } while (Hawk.get("last_sync", 0L) == 0L && ShadowToast.getLatestToast() == null &&
            System.currentTimeMillis() < end)
    }

    @Test
    fun opensOnFivePagesAndSyncsTheAccount() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<XTabLayout>(R.id.tabLayoutMain)
        assertEquals(listOf("Analytics", "Followers", "Likes", "Popular posts", "Stories"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        waitForSyncEnd()
        assertTrue("the sync did not end", Hawk.get("last_sync", 0L) > 0L)
        // After the sync ends the sync button is expected to be visible again.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnAsync).visibility)
        assertEquals("sam.rivers", main.findViewById<TextView>(R.id.txtUserName).text.toString())
        val stored = UserDataRoomDB.getInstance(app).openHelper.readableDatabase.query("SELECT COUNT(*) FROM Follower")
            .use { it.moveToFirst(); it.getInt(0) }
        // Every follower the stub serves must end up as one row in the Follower table.
        assertEquals(stub.followers.size, stored)

        // the drawer's shortcuts: a page shortcut moves the pager; settings opens
        main.findViewById<View>(R.id.btnStory).performClick()
        // Index 4 is the fifth tab, "Stories", in the order asserted above.
        assertEquals(4, main.findViewById<ViewPager>(R.id.vpMain).currentItem)
        main.findViewById<View>(R.id.btnSetting).performClick()
        // The settings shortcut only starts SettingActivity; the started intent is read from the
        // shadow rather than a running screen.
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedStepShowsItsMessageAndResetsTheProgress() {
        // Requests for query_id fail, which should end the sync with a toast containing "HTTP
        // 403".
        stub.fail("query_id")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitForSyncEnd()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 403"))
        // loading must be cleared on failure, otherwise a later sync would not start.
        assertTrue("a new sync can start", !MainActivity.loading)
    }
}

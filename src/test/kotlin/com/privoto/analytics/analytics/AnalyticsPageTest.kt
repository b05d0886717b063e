/*
 * Runs Robolectric tests of the analytics page, the settings screen and the feedback dialog. The
 * first test seeds Hawk and three Room databases, hosts AnalyticsFragment in a bare
 * FragmentActivity, waits on the main looper and compares all sixteen shown figures. The second
 * drives SettingActivity's time range dialog and its clear-data flow, observed through Hawk and
 * RxBus. The third checks that FeedbackDialog needs text before it closes. Hawk keys and database
 * singletons are process-wide, so the first two tests reset what they read first.
 */
package com.privoto.analytics.analytics

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.R
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.database.UserRoomDB
import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.Following
import com.privoto.analytics.model.GainFollower
import com.privoto.analytics.model.LostFollower
import com.privoto.analytics.model.Media
import com.privoto.analytics.model.Story24h
import com.privoto.analytics.model.User
import com.privoto.analytics.model.Video
import com.privoto.analytics.view.activity.SettingActivity
import com.privoto.analytics.view.activity.SplashActivity
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AnalyticsFragment
import unnamed.FeedbackDialog
import unnamed.RxBus
import unnamed.UserRepository

@RunWith(RobolectricTestRunner::class)
class AnalyticsPageTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the main looper, so LiveData deliveries and click follow-ups
     * happen before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pageShowsTheStoredCountsWithTheirChangesAndOpensTheirScreens() {
        // The cached instances are dropped before the Hawk keys are set, so the next getInstance
        // opens the files of account ann rather than a previously open account.
        UserDataRoomDB.destroyInstance()
        DynamicsRoomDB.destroyInstance()
        Hawk.put("id_user_current", 7L)
        Hawk.put("username_user_current", "ann")
        // The user row's id 7 matches id_user_current above.
        UserRoomDB.getInstance(app).userDao().insertUser(User(7L, "ann"))
        // The stats step of a sync: current totals next to the previous ones.
        UserRepository(app).updateFollowStats(3, 1, 30, 20, 6, 8, 100, 90, 2, 5, 40, 10)
        val data = UserDataRoomDB.getInstance(app)
        // Only m3 has the boolean set, and m3 is also the post the single Video row points to.
        data.mediaDao().insertMedia((1..3).map { Media("m$it", "c$it", 1000L * it, null, null, null, 2, 10, it == 3, null, false) })
        data.videoDao().insertVideos(listOf(Video(null, null, 100, "m3")))
        data.mFollowerDao().insertFollowers((1..4).map { Follower().apply { username = "f$it" } })
        data.mFollowingDao().insertFollowings(listOf(Following().apply { username = "g" }))
        data.storyDao().insertStories(listOf(Story24h(totalViewCount = 15), Story24h(totalViewCount = 25)))
        val dynamics = DynamicsRoomDB.getInstance(app)
        dynamics.gainFollowerDao().insertGainFollowers(listOf(GainFollower().apply { username = "n1" }, GainFollower().apply { username = "n2" }))
        dynamics.lostFollowerDao().insertLostFollower(LostFollower(username = "l"))

        // A plain FragmentActivity hosts the fragment, so only AnalyticsFragment's own layout and
        // logic are exercised.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, AnalyticsFragment.getInstance()).commitNow()
        // Two rounds: the LiveData-of-LiveData totals start their query only after the first.
        repeat(2) { Thread.sleep(300); idle() }
        // Reads the current text on every call, so it must run after the waits above.
        fun text(id: Int) = host.findViewById<TextView>(id).text.toString()
        val shown = listOf(R.id.txtFollowersTotal, R.id.txtFollowersGained, R.id.txtFollowersLost, R.id.txtFollowingTotal,
            R.id.txtPostsTotal, R.id.txtPostsChange, R.id.txtLikesTotal, R.id.txtLikesChange,
            R.id.txtCommentsTotal, R.id.txtCommentsChange, R.id.txtVideoViewsTotal, R.id.txtVideoViewsChange,
            R.id.txtStoriesTotal, R.id.txtStoriesChange, R.id.txtStoryViewsTotal, R.id.txtStoryViewsChange).map(::text)
        // Follower figures come from rows: 4 followers, +2 from two GainFollower rows, -1 from one
        // LostFollower, 1 following. The others pair each current total with its previous one:
        // posts 3 vs 1 gives +2, likes 30 vs 20 gives +10, comments 6 vs 8 gives -2, video views
        // 100 vs 90 gives +10, stories 2 vs 5 gives -3, story views 40 vs 10 gives +30. The seeded
        // rows agree with the current totals (3 posts, 2 stories with 15+25=40 views, one video of
        // 100).
        assertEquals(listOf("4", "+2", "-1", "1", "3", "+2", "30", "+10", "6", "-2", "100", "+10", "2", "-3", "40", "+30"), shown)

        host.findViewById<TextView>(R.id.btnLikes).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals("com.privoto.analytics.view.activity.MostLikeToYouActivity", started.component!!.className)
        // The default of -1 makes a missing from_activity extra fail rather than read as 0.
        assertEquals(0, started.getIntExtra("from_activity", -1))
    }

    @Test
    fun settingsStoreTheChosenRangeAndClearDataRelaunchesSplash() {
        // With no stored range, the settings screen falls back to its default label.
        Hawk.delete("position_time_range")
        // A settings screen destroyed with the dialog open; the platform then removes the dialog's window.
        val closed = Robolectric.buildActivity(SettingActivity::class.java).setup()
        closed.get().findViewById<android.view.View>(R.id.btnChangeTimeSetting).performClick()
        idle()
        val left = ShadowDialog.getLatestDialog()
        closed.pause().stop().destroy()
        left.window!!.windowManager.removeViewImmediate(left.window!!.decorView)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The dialog left open on the destroyed screen stored nothing, so the fresh screen still
        // shows the default This year.
        assertEquals("This year", settings.findViewById<TextView>(R.id.txtTime).text.toString())
        settings.findViewById<android.view.View>(R.id.btnChangeTimeSetting).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // A second screen must open its own dialog rather than reuse the one whose window was
        // removed.
        assertNotSame(left, dialog)
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // The expected year is computed from the clock at run time, so the check follows the
        // current year.
        assertEquals("${year - 2}", dialog.findViewById<TextView>(R.id.ot).text.toString())
        dialog.findViewById<android.view.View>(R.id.di).performClick()
        idle()
        // Clicking di stores position 3 in Hawk, and the screen relabels itself This month.
        assertEquals(3, Hawk.get<Int>("position_time_range"))
        assertEquals("This month", settings.findViewById<TextView>(R.id.txtTime).text.toString())
        assertTrue(!dialog.isShowing)

        // test() subscribes a TestObserver now, so only events emitted after this line are
        // recorded. Subscribing after the click would miss finish_activity.
        val events = RxBus.observe().test()
        settings.findViewById<android.view.View>(R.id.btnClearData).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // assertValue fails unless exactly one event, finish_activity, was emitted.
        events.assertValue("finish_activity")
        // The relaunch waits 100 ms on a timer thread.
        var started = shadowOf(settings).nextStartedActivity
        // Polls up to 20 times at 100 ms, about 2 s, for the start made from the timer thread,
        // idling the looper each round.
        for (i in 1..20) if (started == null) { Thread.sleep(100); idle(); started = shadowOf(settings).nextStartedActivity }
        assertEquals(SplashActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("clear_data_intent", false))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun feedbackNeedsTextThenThanksAndCloses() {
        // The first click with the EditText still empty must leave the dialog open. Only after
        // text is entered does the same button dismiss it.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = FeedbackDialog.create(host)
        dialog.show()
        dialog.findViewById<TextView>(R.id.btnSendFeedback).performClick()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.edtFeedback).setText("nice")
        dialog.findViewById<TextView>(R.id.btnSendFeedback).performClick()
        assertTrue(!dialog.isShowing)
    }
}

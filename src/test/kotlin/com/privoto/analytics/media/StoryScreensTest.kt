/*
 * Checks the story screens against the stub server, which serves the story image and video files
 * under its base URL, with three Story24h rows (pks 9000 to 9002) and the current user written to
 * the database in setUp. The tests cover the story list and its summary, the detail screen's
 * views, time and downloads, the permission dialog that replays a share after a grant, the stories
 * page counts, and the ranking and search of viewers. Results are polled with the until helper
 * from PostScreensTest.
 */
package com.privoto.analytics.media

import android.Manifest
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.R
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.database.UserRoomDB
import com.privoto.analytics.model.Story24h
import com.privoto.analytics.model.User
import com.privoto.analytics.model.Viewer
import com.privoto.analytics.view.activity.StoryDetailActivity
import com.privoto.analytics.view.activity.StoryListActivity
import com.privoto.analytics.view.activity.TheMostViewerActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubApi
import unnamed.DateUtils
import unnamed.DownloadDialog
import unnamed.ImageStoriesFragment
import unnamed.StoryRepository
import unnamed.UserRepository
import unnamed.ViewersViewModel
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StoryScreensTest {
    private val stub = StubApi()
    private val app get() = RuntimeEnvironment.getApplication()
    private val now = System.currentTimeMillis() / 1000
    /**
     * Filled in setUp; the tests pass these same objects to the detail screen as the story_intent
     * extra.
     */
    private lateinit var stories: List<Story24h>

    @Before
    fun setUp() {
        val base = stub.start()
        System.setProperty("api.base_url", base)
        Hawk.put("username_user_current", "stories")
        Hawk.put("id_user_current", stub.me.pk)
        UserDataRoomDB.getInstance(app).clearAllTables()
        // The profile picture points at the stub's files path, so the detail screen loads it from
        // the server.
        UserRepository(app).saveUser(User(stub.me.pk, stub.me.username, stub.me.fullName, "${base}files/me.jpg"))
        // The stub's story reel: pks 9000.. with 14, 26 and 3 viewers.
        stories = listOf(Story24h(9000, now - 2 * 3600, 1, "${base}files/s0.jpg", null, "S0", 14),
            Story24h(9001, now - 6 * 3600, 2, "${base}files/s1.jpg", "${base}files/s1.mp4", "S1", 26),
            Story24h(9002, now - 20 * 3600, 1, "${base}files/s2.jpg", null, "S2", 0))
        // The last constructor argument is the viewer count, 14, 26 and 0, which is why the totals
        // below read 40.
        StoryRepository(app).insertStories(stories)
    }

    @After
    fun tearDown() {
        stub.server.shutdown()
        UserDataRoomDB.destroyInstance()
        // Empties the account database, which setUp does not reset.
        UserRoomDB.getInstance(app).clearAllTables()
    }

    @Test
    fun storyListShowsEachStoryAndOpensIt() {
        val screen = Robolectric.buildActivity(StoryListActivity::class.java).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.rclMedia)
        // Waits for both the three rows and the summary text, since they may arrive at different
        // times.
        assertTrue(until { rows.keys().size == 3 && screen.findViewById<TextView>(R.id.txtCountMedia).text.isNotEmpty() })
        assertEquals("40 views · 1 stories not seen yet", screen.findViewById<TextView>(R.id.txtCountMedia).text.toString())
        rows.getChildAt(1).performClick()
        // Row 1 is the second story, pk 9001, so the started intent must carry that Story24h.
        assertEquals(9001L, (shadowOf(screen).nextStartedActivity.getSerializableExtra("story_intent") as Story24h).id)
    }

    private fun detail(story: Story24h) = Robolectric.buildActivity(StoryDetailActivity::class.java,
        Intent(app, StoryDetailActivity::class.java).putExtra("story_intent", story)).setup().get()

    @Test
    fun storyDetailShowsViewsAndTimeAndDownloadsWithPermission() {
        // Storage is granted up front so the download goes through without the permission dialog
        // that the next test covers.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = detail(stories[0])
        assertEquals("14", screen.findViewById<TextView>(R.id.txtNbStoryView).text.toString())
        // takenAt is in seconds; multiplying by 1000 gives the milliseconds passed to
        // DateUtils.timeAgo.
        assertEquals(DateUtils.timeAgo(stories[0].takenAt!! * 1000), screen.findViewById<TextView>(R.id.txtTimeCreate).text.toString())
        assertTrue(until { screen.findViewById<TextView>(R.id.txtUserName).text == stub.me.username })
        screen.findViewById<View>(R.id.btnDownLoad).performClick()
        assertTrue(until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.media_downloaded) })
        // single() fails unless exactly one saved path is listed after the download.
        val saved = File(DownloadDialog.getPaths().single())
        assertTrue(saved.name.endsWith(".jpg"))
        assertEquals(48 * 1024L, saved.length())
        // A video story saves its video.
        ShadowToast.reset()
        detail(stories[1]).findViewById<View>(R.id.btnDownLoad).performClick()
        assertTrue(until { ShadowToast.getTextOfLatestToast() == app.getString(R.string.media_downloaded) })
        // stories[1] has a video URL, so its saved file is expected to end in .mp4.
        assertTrue(DownloadDialog.getPaths().single().endsWith(".mp4"))
    }

    @Test
    fun withoutPermissionTheDialogAsksAndAGrantReplaysTheAction() {
        val screen = detail(stories[0])
        // No permission is granted in this test, so sharing first shows an AlertDialog.
        screen.findViewById<View>(R.id.btnShare).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button should lead to a permission request with code 51; Robolectric does
        // not answer it, so the test grants and calls onRequestPermissionsResult itself.
        assertTrue(until { shadowOf(screen).lastRequestedPermission?.requestCode == 51 })
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.onRequestPermissionsResult(51, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The share replayed: the story's file saved and handed to the share chooser.
        assertTrue(until { shadowOf(screen).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER })
        assertTrue(File(DownloadDialog.getPaths().single()).exists())
    }

    @Test
    fun storiesPageCountsAndOpensTheScreens() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = ImageStoriesFragment.getInstance()
        // A bare FragmentActivity hosts the page on its own; commitNow attaches it synchronously
        // so requireView works on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val view = page.requireView()
        // "3" is the story count and "40" the sum of the viewer counts 14+26+0.
        assertTrue(until { view.findViewById<TextView>(R.id.txtNbCountStory).text == "3" })
        assertEquals("40", view.findViewById<TextView>(R.id.txtNbStoryView).text.toString())
        view.findViewById<View>(R.id.btnPeopleViewTheMost).performClick()
        assertEquals(TheMostViewerActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    @Test
    fun viewersAreRankedByStoriesSeen() {
        // Set before the screen is built so it applies to the first load.
        ViewersViewModel.initialLoad = true
        val screen = Robolectric.buildActivity(TheMostViewerActivity::class.java).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.rclUser)
        fun viewers() = (rows.adapter as PagedListAdapter<*, *>).currentList.orEmpty().filterIsInstance<Viewer>()
        // Stories 0..2 were seen by people 1..14, 5..30 and 10..12 (pk 2000 + n).
        assertTrue(until(20000) { viewers().size == 30 })
        // Only 10, 11 and 12 saw all three stories, so the top three are pks 2010 to 2012 in any
        // order; sorted() removes the tie order.
        assertEquals(listOf(2010L, 2011L, 2012L), viewers().take(3).mapNotNull { it.id }.sorted())
        // After the three with 3, people 5..9 and 13..14 saw two stories (seven of them), and the
        // rest saw one.
        assertEquals(listOf(3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 1), viewers().take(11).map { it.count })
        screen.findViewById<EditText>(R.id.edtSearch).setText("ava")
        // The search text has to narrow the ranked list to just the matching usernames, in this
        // order.
        assertTrue(until { viewers().map { it.username } == listOf("ava.12", "ava.24") })
    }
}

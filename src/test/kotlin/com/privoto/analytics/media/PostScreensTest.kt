/*
 * Checks the post screens over data written straight into the Room repositories, with no server:
 * setUp inserts five posts, their videos and carousel images under the "posts" account, and each
 * test opens MostPopularPostActivity or PostDetailActivity through its intent extra. The top-level
 * until and keys helpers are also used by StoryScreensTest in the same package: until runs the
 * main looper, where background loads post their results, and keys reads the ids from a paged list
 * after laying it out.
 */
package com.privoto.analytics.media

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.ui.PlayerView
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.R
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Image
import com.privoto.analytics.model.Media
import com.privoto.analytics.model.Story24h
import com.privoto.analytics.model.Video
import com.privoto.analytics.model.VideoAndTime
import com.privoto.analytics.view.activity.MostPopularPostActivity
import com.privoto.analytics.view.activity.PostDetailActivity
import com.privoto.analytics.view.fragment.FragmentVideo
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
import unnamed.ImageRepository
import unnamed.MediaRepository
import unnamed.VideoRepository

/** Runs the main looper until [cond] holds (background loads post to it), for up to [ms]. */
fun until(ms: Long = 8000, cond: () -> Boolean): Boolean {
    // Returns false instead of failing on timeout, so each caller can wrap it in assertTrue or
    // ignore the result.
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        // idle() runs only tasks already posted; the sleep gives background threads time to post
        // more before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return true
        Thread.sleep(20)
    }
    return false
}

/** Lays the list out and gives its rows' keys. */
fun RecyclerView.keys(): List<Any?> {
    // Exact 1080 by 4000 specs give the list a real size so it has laid-out children the tests can
    // click.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    // Media rows key on id, VideoAndTime on idMedia, and anything else is cast to Story24h; null
    // paging placeholders are dropped, so the size counts only loaded rows.
    return (adapter as PagedListAdapter<*, *>).currentList.orEmpty().filterNotNull().map { when (it) { is Media -> it.id; is VideoAndTime -> it.idMedia; else -> (it as Story24h).id } }
}

@RunWith(RobolectricTestRunner::class)
class PostScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Creation times are set relative to this value in seconds, so E's 72 hours puts it three days
     * back while A to D fall within the last day.
     */
    private val now = System.currentTimeMillis() / 1000

    /**
     * Passing views makes the post a video with a file URL and a view count; sidecar marks a
     * carousel.
     */
    private fun post(id: String, likes: Int, comments: Int, views: Int? = null, sidecar: Boolean = false, hoursAgo: Long = 1) =
        Media(id, "c$id", now - hoursAgo * 3600, "caption $id", "http://x/$id.jpg", views?.let { "file:///none/$id.mp4" },
            comments, likes, views != null, views, sidecar)

    @Before
    fun setUp() {
        Hawk.put("username_user_current", "posts")
        UserDataRoomDB.getInstance(app).clearAllTables()
        // The sync's repositories: A..D in the last 24 hours, E three days old.
        MediaRepository(app).insertMedia(listOf(post("A", 10, 0), post("B", 1, 8, sidecar = true), post("C", 5, 6, 100),
            post("D", 0, 1, 300), post("E", 50, 50, hoursAgo = 72)))
        VideoRepository(app).insertVideos(listOf(Video("http://x/C.jpg", "file:///none/C.mp4", 100, "C"),
            Video("http://x/D.jpg", "file:///none/D.mp4", 300, "D"), Video("http://x/b2.jpg", "file:///none/b2.mp4", 7, "B")))
        ImageRepository(app).insertImages(listOf(Image("http://x/b0.jpg", "B"), Image("http://x/b1.jpg", "B")))
        // Time range position 0; the expected orders below leave out the three-day-old post E.
        Hawk.put("position_time_range", 0)
    }

    @After
    fun tearDown() = UserDataRoomDB.destroyInstance()

    private fun list(type: Int) = Robolectric.buildActivity(MostPopularPostActivity::class.java,
        Intent(app, MostPopularPostActivity::class.java).putExtra("type_activity_post", type)).setup().get()

    @Test
    fun eachPostListIsInTheRangeAndInItsOrder() {
        // One expected order for each type_activity_post value 0 to 7. Type 0's CABD matches likes
        // plus comments: C 5+6=11, A 10, B 9, D 1. Type 6's DCB matches views D 300, C 100, B 7,
        // where B's 7 comes from its carousel video.
        val orders = listOf("CABD", "ACBD", "BCDA", "DBAC", "DBCA", "ADCB", "DCB", "DC")
        orders.forEachIndexed { type, order ->
            val screen = list(type)
            val rows = screen.findViewById<RecyclerView>(R.id.rclMedia)
            assertTrue("type $type", until { rows.keys().size == order.length })
            assertEquals("type $type", order.map { it.toString() }, rows.keys())
            // The summaries add up the listed rows: likes 10+1+5+0=16 over four posts, and views
            // 100+300+7=407 over three videos.
            if (type == 0 || type == 6) assertEquals(if (type == 0) "4 posts · 16 likes" else "3 videos · 407 views",
                screen.findViewById<android.widget.TextView>(R.id.txtCountMedia).text.toString())
        }
        val screen = list(1)
        val rows = screen.findViewById<RecyclerView>(R.id.rclMedia)
        until { rows.keys().isNotEmpty() }
        // Type 1's list starts with A, so clicking the first child must open PostDetailActivity
        // with media_id "A".
        rows.getChildAt(0).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(PostDetailActivity::class.java.name, next.component?.className)
        assertEquals("A", next.getStringExtra("media_id"))
    }

    private fun detail(id: String) = Robolectric.buildActivity(PostDetailActivity::class.java,
        Intent(app, PostDetailActivity::class.java).putExtra("media_id", id)).setup().get()

    @Test
    fun carouselDetailShowsItsChildren() {
        val pager = detail("B").findViewById<ViewPager>(R.id.vpMedia)
        // B's detail has three pages: its one video row and its two images.
        assertTrue(until { pager.adapter!!.count == 3 })
        val pages = (0 until 3).map { (pager.adapter as FragmentPagerAdapter).getItem(it) }
        assertTrue(pages[0] is FragmentVideo)
        // The image pages carry their urls in the order the images were inserted.
        assertEquals(listOf("http://x/b0.jpg", "http://x/b1.jpg"), pages.drop(1).map { it.requireArguments().getString("url") })
    }

    @Test
    fun videoSoundToggleFlipsAndIsKept() {
        // Starts muted so the click below can be seen moving the volume from 0 to 1.
        Hawk.put("sound_control", false)
        fun player(id: String): PlayerView {
            val screen = detail(id)
            lateinit var view: PlayerView
            assertTrue(until {
                val page = screen.supportFragmentManager.fragments.filterIsInstance<FragmentVideo>().firstOrNull()
                // Passes only once a FragmentVideo's view exists and its PlayerView has a player,
                // and keeps that view for the caller.
                page?.view?.findViewById<PlayerView>(R.id.videoView)?.takeIf { it.player != null }?.also { view = it } != null
            })
            return view
        }
        val first = player("D")
        assertEquals(0f, first.player!!.volume)
        first.findViewById<View>(R.id.rlContainerExo).performClick()
        assertEquals(1f, first.player!!.volume)
        assertTrue(Hawk.get("sound_control", false))
        // A new screen for post C opens at volume 1, so the toggle was kept in sound_control and
        // not only on the first player.
        assertEquals(1f, player("C").player!!.volume)
    }
}

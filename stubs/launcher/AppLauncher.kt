// Starts the app as its host would, under Robolectric, with the stub API server as the service, and prints each screen it reaches.
package stubs.launcher

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.privoto.analytics.R
import com.privoto.analytics.view.activity.LoginActivity
import com.privoto.analytics.view.activity.LoginWithWebViewActivity
import com.privoto.analytics.view.activity.MainActivity
import com.privoto.analytics.view.activity.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubApi

/**
 * Run with `-Dtest=AppLauncher`: a new install from the launcher activity, the first sign-in button
 * pressed, the sign-in page played as the first data file's account, then every screen the app
 * opens up to the main screen, which is printed again with its drawer and accounts panel open.
 * Then "Add account" from that panel, signed in as the second data file's account, to its main
 * screen and panel; then the first account chosen there, to its main screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val stub = StubApi(File("stubs/account.json"), File("stubs/account2.json"))
        System.setProperty("api.base_url", stub.start())
        var main = Host.toMain(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), stub.me.pk)
        // The panel's rows: the accounts, then "Add account".
        main = main?.let { Host.toMain(Host.pick(it, it.findViewById<RecyclerView>(R.id.rclUser).adapter!!.itemCount - 1), stub.accounts[1].me.pk) }
        main?.let { Host.toMain(Host.pick(it, 1), stub.me.pk) }
        stub.server.shutdown()
    }
}

/** The host's part: the main thread's loop, the activity starts, and the sign-in page. */
object Host {
    /** Prints each screen from [activity] on, signing in as [userId] on the sign-in page, and the main
     *  screen it ends on (null: it stopped before), again with its drawer and accounts panel open. */
    fun toMain(activity: Activity?, userId: Long): MainActivity? {
        var at = activity
        while (at != null && at !is MainActivity) {
            println(screen(at))
            when (at) {
                is LoginActivity -> at.findViewById<View>(R.id.btnLoginWithInsta)?.performClick()
                is LoginWithWebViewActivity -> signIn(at, userId)
            }
            at = next(at)
        }
        if (at !is MainActivity) return null
        until(3) { false }
        println(screen(at))
        // The drawer opens without its slide, which needs drawing frames.
        at.findViewById<DrawerLayout>(R.id.drawerMain).openDrawer(GravityCompat.START, false)
        at.findViewById<View>(R.id.lnSelect).performClick()
        until(3) { false }
        println(screen(at))
        return at
    }

    /** Presses row [position] of the main screen's accounts panel; gives the screen it opens. */
    fun pick(main: MainActivity, position: Int): Activity? {
        val list = main.findViewById<RecyclerView>(R.id.rclUser)
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return next(main)
    }

    /** Runs the main looper (and lets the app's threads work) until [done] holds, or [seconds] pass. */
    fun until(seconds: Int = 60, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // The main looper's clock follows real time, so the app's delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Waits until [activity] starts another activity, then creates that one (null: none started). */
    fun next(activity: Activity, seconds: Int = 60): Activity? {
        if (!until(seconds) { shadowOf(activity).peekNextStartedActivity()?.component != null }) return null
        val intent = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The sign-in page's part: the session cookies of [userId] on the URL it loaded, then page finished. */
    fun signIn(activity: LoginWithWebViewActivity, userId: Long) {
        val webView = activity.findViewById<WebView>(R.id.webView)
        val url = shadowOf(webView).lastLoadedUrl
        CookieManager.getInstance().setCookie(url, "ds_user_id=$userId")
        CookieManager.getInstance().setCookie(url, "sessionid=$userId%3Astub")
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
    }

    /** The activity's class name and the texts that are shown. */
    fun screen(activity: Activity): String {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view is TextView && view.isShown && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return activity.javaClass.name + texts.joinToString(" | ", ": [", "]")
    }
}

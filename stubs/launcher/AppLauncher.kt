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
import com.privoto.analytics.R
import com.privoto.analytics.view.activity.LoginActivity
import com.privoto.analytics.view.activity.LoginWithWebViewActivity
import com.privoto.analytics.view.activity.MainActivity
import com.privoto.analytics.view.activity.SplashActivity
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubApi

/**
 * Run with `-Dtest=AppLauncher`: a new install from the launcher activity, the first sign-in button
 * pressed, the sign-in page played as the data file's account, then every screen the app opens up
 * to the main screen, which is printed again with its drawer and accounts panel open.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val stub = StubApi()
        System.setProperty("api.base_url", stub.start())
        var activity: Activity? = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        while (activity != null && activity !is MainActivity) {
            println(Host.screen(activity))
            when (activity) {
                is LoginActivity -> activity.findViewById<View>(R.id.btnLoginWithInsta)?.performClick()
                is LoginWithWebViewActivity -> Host.signIn(activity, stub.me.pk)
            }
            activity = Host.next(activity)
        }
        if (activity != null) {
            // The main screen, then its drawer: the account's name and the accounts panel.
            Host.until(3) { false }
            println(Host.screen(activity))
            // The drawer opens without its slide, which needs drawing frames.
            activity.findViewById<DrawerLayout>(R.id.drawerMain).openDrawer(GravityCompat.START, false)
            activity.findViewById<View>(R.id.lnSelect).performClick()
            Host.until(3) { false }
            println(Host.screen(activity))
        }
        stub.server.shutdown()
    }
}

/** The host's part: the main thread's loop, the activity starts, and the sign-in page. */
object Host {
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

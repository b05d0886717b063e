/*
 * Drives the sign-in flow under Robolectric against the stub API. An empty user database makes the
 * splash screen lead to the login activity, whose second button starts the web sign-in. The web
 * sign-in either toasts an error for an unknown id or stores the account and goes on to the first
 * data load. Before each test, setUp points api.base_url at a freshly started stub and clears the
 * user database. After each test, tearDown stops the server and drops the two other database
 * singletons, so the next test opens them again.
 */
package com.privoto.analytics.start

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.R
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.database.UserRoomDB
import com.privoto.analytics.view.activity.FirstProcessDataActivity
import com.privoto.analytics.view.activity.LoginActivity
import com.privoto.analytics.view.activity.LoginWithWebViewActivity
import com.privoto.analytics.view.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubApi
import stubs.launcher.Host

/** A new install from the launcher to the login screen, and the web sign-in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val stub = StubApi()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Set before any activity is built, so code that reads api.base_url sees this test's stub;
        // start() with no port picks any free one, so the URL differs between runs.
        System.setProperty("api.base_url", stub.start())
        // With no stored user the run counts as a new install, which the first test needs in order
        // to reach LoginActivity.
        UserRoomDB.getInstance(app).clearAllTables()
    }

    @After
    fun tearDown() {
        stub.server.shutdown()
        UserDataRoomDB.destroyInstance()
        DynamicsRoomDB.destroyInstance()
    }

    @Test
    fun newInstallShowsTheLoginButtons() {
        // The cast fails the test if the activity Host.next returns is not a LoginActivity.
        val login = Host.next(Robolectric.buildActivity(SplashActivity::class.java).setup().get()) as LoginActivity
        val buttons = listOf(R.id.btnLoginWithInsta, R.id.btnLoginWithFb).map { login.findViewById<View>(it) }
        // isShown is true only if the view and all its ancestors are visible and it is attached to
        // a window.
        assertTrue(buttons.all { it.isShown } && login.findViewById<View>(R.id.imgFrame) != null)
        // Index 1 is btnLoginWithFb, by the order of the list above.
        buttons[1].performClick()
        assertEquals(LoginWithWebViewActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }

    @Test
    fun webSignInStoresTheAccountOrShowsTheError() {
        val unknown = Robolectric.buildActivity(LoginWithWebViewActivity::class.java).setup().get()
        // An id other than the stub's account; the sign-in is expected to end in the R.string.bx
        // toast with no next activity.
        Host.signIn(unknown, 999)
        // The result of Host.until is asserted, so a toast that never appears fails here rather
        // than at the compare below.
        assertTrue(Host.until { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(app.getString(R.string.bx), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(unknown).nextStartedActivity)

        val web = Robolectric.buildActivity(LoginWithWebViewActivity::class.java).setup().get()
        // A page that finishes with only the user id set is not yet a session: the sign-in waits.
        val page = web.findViewById<WebView>(R.id.webView)
        CookieManager.getInstance().setCookie(shadowOf(page).lastLoadedUrl, "ds_user_id=${stub.me.pk}")
        // Robolectric loads no page, so onPageFinished is called directly, with the cookie jar
        // holding only ds_user_id.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        Host.signIn(web, stub.me.pk)
        assertTrue(Host.until { shadowOf(web).peekNextStartedActivity() != null })
        assertEquals(FirstProcessDataActivity::class.java.name, shadowOf(web).nextStartedActivity.component?.className)
        // single() fails unless exactly one user was stored; setUp emptied the table.
        val stored = UserRoomDB.getInstance(app).userDao().allUsersNow!!.single()!!
        assertEquals(stub.me.username, stored.username)
        // The stored cookie must hold a sessionid, which the page cookie set above did not have.
        assertTrue(stored.cookie!!.contains("sessionid="))
        assertEquals(stub.me.pk, Hawk.get("id_user_current", 0L))
        assertTrue(Hawk.get("first_load_data_fail", false))
    }
}

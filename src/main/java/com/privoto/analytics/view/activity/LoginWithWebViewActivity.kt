package com.privoto.analytics.view.activity

import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.a7.*
import unnamed.AccountViewModel2
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.DisplayUtils

class LoginWithWebViewActivity : BaseActivity() {

    private val cookieManager: CookieManager = CookieManager.getInstance()
    private var loginHandled = false
    private lateinit var loginWithWebViewModel: AccountViewModel2
    override fun getLayoutId(): Int = R.layout.a7
    override fun initViews() {
        setStatusBarTransparent()
        clearCookies()
        // Stale cookies are cleared just before this, so a session left from an earlier login
        // cannot satisfy the cookie check in onPageFinished before the user signs in again.
        cookieManager.setAcceptCookie(true)
        loginWithWebViewModel = ViewModelProvider(this).get(AccountViewModel2::class.java)
    }

    // Pushes the WebView below the status bar.
    private fun setStatusBarTransparent() {
        val layoutParams: LinearLayout.LayoutParams =
            webView.layoutParams as LinearLayout.LayoutParams
        // Zero when the platform has no status_bar_height dimension, leaving the WebView at the
        // top edge.
        layoutParams.topMargin = statusBarHeight
        webView.layoutParams = layoutParams
    }

    private val statusBarHeight: Int
        get() {
            var result = 0
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    override fun initData() {
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // Returning false lets the WebView load every URL itself, including login
                // redirects, so each one reaches onPageFinished.
                return false
            }

            override fun onPageFinished(
                view: WebView?,
                url: String?
            ) {
                super.onPageFinished(view, url)
                val cookies = cookieManager.getCookie("https://i.instagram.com/api/v1/feed/reels_tray/")
                // getCookie can return null or the literal text "null" when nothing is stored for
                // the URL; both are skipped.
                if (cookies != null && cookies != "null") {
                    // Wait until both session cookies are present.
                    if (!cookies.contains("ds_user_id") || !cookies.contains("sessionid")) {
                        return
                    }

                    // onPageFinished runs for every page and redirect. This flag makes
                    // handleCookie run once, so its observers are registered only once.
                    if (!loginHandled) {
                        loginHandled = true
                        if (cookies.isNotEmpty()) {
                            handleCookie(cookies)
                        }
                    }
                }
            }
        }
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.loadUrl("https://i.instagram.com/api/v1/feed/reels_tray/")
    }

    private fun handleCookie(cookie: String) {
        MainActivity.syncTag = cookie
        loginWithWebViewModel.loadUserFromCookie(cookie)
        // The observers are attached after the load request. LiveData still delivers the latest
        // value on attach, so an early result is not lost.
        loginWithWebViewModel.getUserInfo().observe(this, {
            MainActivity.currentUser = it
            loginWithWebViewModel.insertUser(it)
            UserDataRoomDB.destroyInstance()
            DynamicsRoomDB.destroyInstance()
        })
        loginWithWebViewModel.loginStatus.observe(this, {
            // "failed", or the request error's message (e.g. "HTTP 404 ...") from UserInfoLoader.
            if (it != "loading" && it != "loaded")
                DisplayUtils.showToast(this, getString(R.string.bx))
        })
        loginWithWebViewModel.insertStatus.observe(this, {
            if (it == "insert_success") {
                Analytics.logEvent(this, "login_success")
                if (intent.getBooleanExtra("add_account_click", false)) {
                    Analytics.logEvent(this, "add_account_success")
                }
                // Set before leaving this screen; the next screen receives the flag set to true.
                Hawk.put("first_load_data_fail", true)
                navigateTo(FirstProcessDataActivity::class.java)
                finish()
            }
            if (it == "insert_failed") {
                DisplayUtils.showToast(this, getString(R.string.bx))
            }
        })
    }

    private fun clearCookies() {
        // Below Lollipop nothing is cleared, so old cookies can remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        }
    }

    override fun onBackPressed() {
        // Goes back inside the WebView first. super is never called, and this screen stays on the
        // stack after LoginActivity opens.
        if (webView.canGoBack()) webView.goBack()
        else navigateTo(LoginActivity::class.java)
    }

    companion object
}

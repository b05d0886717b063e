/*
 * Decides at launch whether to show the login screen or go straight on to the main screen. If an
 * account is being added, or the stored user id is 0, it shows the login buttons. Otherwise it
 * plays the "it_start" ad and, in parallel, loads and logs in the stored user. goToMain runs only
 * after both the ad callback (started) and a true loggedIn (navReady) have come in, whichever
 * arrives last.
 */
package com.privoto.analytics.view.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.a6.*
import unnamed.AccountViewModel
import unnamed.AdPrefs
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.DisplayUtils
import unnamed.MobileApp

class LoginActivity : BaseActivity() {

    companion object {
        /**
         * Shared by every instance and reset to 0 each time this activity stops.
         */
        var timestamp: Long = 0
    }

    private var started: Boolean = false
    private var navReady: Boolean = false
    private var navigated: Boolean = false
    private var addAccount: Boolean = false

    override fun onStop() {
        super.onStop()
        timestamp = 0
    }

    override fun getLayoutId(): Int {
        // No layout is returned here, because initViews calls setContentView itself with one of
        // two layouts.
        return -1
    }

    override fun initViews() {
        val viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
        addAccount = intent.getBooleanExtra("add_account", false)
        val idUser: Long? = Hawk.get("id_user_current", 0L)
        // Show the login screen when adding an account or when no user is stored
        if (addAccount || idUser != null && idUser == 0L) {
            setContentView(R.layout.a6)
            imgFrame.let {
                viewModel.loadImage(it, R.drawable.cq)
            }
            imgLogo.let {
                viewModel.loadImage(it, R.drawable.cv)
            }
            btnLoginWithFb.setOnClickListener {
                viewModel.openLoginWebView(it, addAccount)
                Analytics.logEvent(this, "login_click")
            }
            btnLoginWithInsta.setOnClickListener {
                viewModel.openLoginWebView(it, addAccount)
                Analytics.logEvent(this, "login_click")
            }
            btnPrivacy.setOnClickListener {
                DisplayUtils.openUrl(this, MobileApp.policy(this))
            }
        } else {
            setContentView(R.layout.bv)
            // The ad callback may fire before or after login finishes. Each path sets its own flag
            // and navigates only if the other flag is already set.
            AdPrefs.show(this, "it_start", Runnable {
                started = true
                if (navReady) {
                    goToMain()
                }
            })
            viewModel.user.observe(this, Observer { user ->
                if (user == null) {
                    // With the stored id reset to 0, recreate() runs initViews again, and this
                    // time it takes the login-screen branch.
                    Hawk.put("id_user_current", 0L)
                    Hawk.put("username_user_current", "")
                    recreate()
                } else {
                    MainActivity.currentUser = user
                    MainActivity.syncTag = user.cookie ?: ""
                    // If an earlier first data load failed, that processing screen opens instead
                    // of the login call, and this screen closes.
                    val failed: Boolean = Hawk.get("first_load_data_fail", false)
                    if (failed) {
                        navigateTo(FirstProcessDataActivity::class.java)
                        finish()
                    } else {
                        viewModel.login(user)
                    }
                }
            })
            viewModel.loggedIn.observe(this, Observer { loggedIn ->
                if (loggedIn) {
                    navReady = true
                    if (started) {
                        goToMain()
                    }
                }
            })
        }
    }

    override fun initData() {
    }

    private fun goToMain() {
        // Both the ad callback and the login observer can reach this point, and the flag makes
        // sure MainActivity is opened and finish() is called only once.
        if (!navigated) {
            navigated = true
            navigateTo(MainActivity::class.java)
            if (AdPrefs.contains(this, "it_start")) {
                AdPrefs.remove(this, "it_start")
            }
            finish()
        }
    }

    override fun onBackPressed() {
        // When an account is being added, Back returns to MainActivity with "no_async" set to true
        // instead of simply closing this screen.
        if (addAccount) {
            val data = Bundle()
            data.putBoolean("no_async", true)
            navigateTo(MainActivity::class.java, data)
            finish()
        } else {
            super.onBackPressed()
        }
    }
}

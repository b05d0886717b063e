/*
 * Splash screen that shows the logo, waits one second, then asks SplashViewModel to clear data,
 * log out, add an account or go to login. The choice depends on the launch extras and
 * LoginActivity.timestamp. The view model answers through its message LiveData. Each recognised
 * message opens LoginActivity, some with a matching add_account extra, and closes the splash. Back
 * presses do nothing, so the user cannot leave during this handoff.
 */
package com.privoto.analytics.view.activity

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import java.util.Timer
import java.util.TimerTask
import unnamed.BaseActivity
import unnamed.SplashViewModel

class SplashActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.ae

    override fun onBackPressed() {}

    /**
     * Assigned in initViews and read in initData and proceed; reading it before assignment throws.
     */
    private lateinit var splashViewModel: SplashViewModel
    override fun initViews() {
        loadImage(findViewById(R.id.imgLogo), R.drawable.cv)
        splashViewModel = ViewModelProvider(this)[SplashViewModel::class.java]
    }

    override fun initData() {
        // Null messages and unknown strings are ignored, so the splash stays open until a known
        // message arrives.
        splashViewModel.message.observe(this, object : Observer<String?> {
            override fun onChanged(it: String?) {
                if (it != null) {
                    when (it) {
                        "GO_TO_LOGIN" -> {
                            navigateTo(LoginActivity::class.java)
                            finish()
                        }

                        "go_to_login_with_logout_success" -> {
                            startActivity(
                                Intent(
                                    this@SplashActivity,
                                    LoginActivity::class.java
                                ).putExtra("add_account", false)
                            )
                            finish()
                        }

                        "clear_data_success" -> {
                            navigateTo(LoginActivity::class.java)
                            finish()
                        }

                        "add_account" -> {
                            startActivity(
                                Intent(
                                    this@SplashActivity,
                                    LoginActivity::class.java
                                ).putExtra("add_account", true)
                            )
                            finish()
                        }
                    }
                }
            }

        })
        // The one-second delay fires on a Timer thread, and proceed is posted to the UI thread
        // because it uses the activity and its view model.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread { proceed() }
            }
        }, 1000L)
    }

    // Picks the next step from the launch extras and the stored login state
    private fun proceed() {
        // A wipe requested by SettingActivity takes precedence over every other path.
        if (intent.getBooleanExtra("clear_data_intent", false)) {
            splashViewModel.clearAllData()
            return
        }

        // A nonzero timestamp leads to logout, and the logout_with_no_user_success extra decides
        // the flag passed to it.
        if (LoginActivity.timestamp != 0L) {
            if (intent.getBooleanExtra("logout_with_no_user_success", false)) {
                splashViewModel.logout(true)
            } else {
                splashViewModel.logout(false)
            }
        } else {
            // Without a timestamp, the add_account extra selects adding an account; otherwise the
            // plain login path runs.
            if (intent.getBooleanExtra("add_account", false)) {
                splashViewModel.addAccount()
                return
            }
            splashViewModel.goToLogin()
        }
    }
}

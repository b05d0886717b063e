/*
 * Settings screen that shows the saved time range, lets the user pick a new one in a dialog, and
 * asks before wiping app data. A confirmed wipe logs an event and sends a finish request on the
 * RxBus. Then, 100 ms later, it relaunches SplashActivity with the clear_data_intent extra, and
 * SplashActivity reads that extra to start the wipe.
 */
package com.privoto.analytics.view.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import com.privoto.analytics.R
import com.orhanobut.hawk.Hawk
import java.util.Timer
import java.util.TimerTask
import unnamed.Analytics
import unnamed.BaseActivity
import unnamed.DisplayUtils
import unnamed.RxBus
import unnamed.TimeRangeDialog

class SettingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.ad

    override fun initViews() {
        loadImage(findViewById(R.id.btnBack), R.drawable.ch)
        // Position 5 is used when nothing has been stored under this key yet.
        val position = Hawk.get<Int>("position_time_range", 5)
        val text = DisplayUtils.getTimeRangeText(position)
        findViewById<TextView>(R.id.txtTime).text = text
        val drawable = AppCompatResources.getDrawable(this, R.drawable.cg)
        findViewById<TextView>(R.id.txtTime).setCompoundDrawablesWithIntrinsicBounds(
            null, null, drawable, null
        )
    }

    override fun initData() {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }
        // Keeps a second confirmation dialog from opening while one is shown
        var isDialogShowing = false
        findViewById<RelativeLayout>(R.id.btnChangeTimeSetting).setOnClickListener {
            val timeDialog = TimeRangeDialog.create(this)
            // Each position the dialog emits redraws the label and closes the dialog, so one pick
            // ends it. The observer is bound to this activity's lifecycle.
            timeDialog.timeRange().observe(this, object : androidx.lifecycle.Observer<Int> {
                override fun onChanged(it: Int) {
                    val text = DisplayUtils.getTimeRangeText(it)
                    findViewById<TextView>(R.id.txtTime).text = text
                    timeDialog.cancel()
                }
            })
            timeDialog.show()
        }
        findViewById<RelativeLayout>(R.id.btnClearData).setOnClickListener {
            val builder = AlertDialog.Builder(this, R.style.kc)
            builder.setTitle("Notification")
            builder.setMessage("Are you sure you want to delete all application data?")
            // The negative button carries the Yes label, so this branch is the confirmed wipe.
            builder.setNegativeButton("Yes") { dialog, which ->
                Analytics.logEvent(
                    this@SettingActivity, "clear_data"
                )
                // Asks screens subscribed to the bus to close before the splash screen takes over.
                RxBus.get().onNext("finish_activity")
                // The delayed task runs on a Timer thread, so the launch is posted back to the UI
                // thread. The extra makes SplashActivity call clearAllData instead of taking the
                // login path.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            startActivity(
                                Intent(this@SettingActivity, SplashActivity::class.java)
                                    .putExtra("clear_data_intent", true)
                            )
                            finish()
                        }
                    }
                }, 100)
                dialog.cancel()
            }
            builder.setPositiveButton("No") { dialog, which ->
                dialog.cancel()
            }
            val alert = builder.create()
            // The builder makes a new dialog on every tap, but only one is shown until its
            // dismissal resets the flag.
            if (!isDialogShowing) {
                isDialogShowing = true
                alert.show()
            }
            alert.setOnDismissListener { isDialogShowing = false }
        }
    }
}

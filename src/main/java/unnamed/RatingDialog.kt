package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.RatingBar
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.R

/**
 * Asks the user to rate the app. A rating is stored under check_rate_app, so MainActivity's back
 * press stops showing this dialog. Opened withActivity, "Later" closes that activity's task.
 */
class RatingDialog(context: Context) : BaseDialog(context) {
    private var activity: Activity? = null

    companion object {
        fun create(context: Context) = RatingDialog(context)
    }

    fun withActivity(activity: Activity): RatingDialog {
        this.activity = activity
        return this
    }

    override fun layoutId() = R.layout.dialog_rating

    override fun initData() {}

    override fun setupListeners() {
        findViewById<View>(R.id.btnRate).setOnClickListener {
            if (findViewById<RatingBar>(R.id.ratingBar).rating > 0) {
                Hawk.put("check_rate_app", true)
                Analytics.logEvent(context, "rate_app")
                dismiss()
            }
        }
        findViewById<View>(R.id.btnRateLater).setOnClickListener {
            dismiss()
            activity?.finishAffinity()
        }
    }
}

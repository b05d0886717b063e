package unnamed

import android.app.Activity
import android.app.AlertDialog
import com.privoto.analytics.R

/**
 * The storage permission dialog: primary asks for the permission, secondary opens the app's
 * settings. Once the permission was refused for good, only the settings choice is offered.
 */
object DialogHelper {

    interface DialogCallback {
        fun onPrimary()
        fun onSecondary()
    }

    fun build(activity: Activity, permissionDenied: Boolean, callback: DialogCallback): AlertDialog {
        val dialog = AlertDialog.Builder(activity)
            .setMessage(if (permissionDenied) R.string.media_permission_denied else R.string.g0)
            .setNegativeButton(R.string.media_settings) { _, _ -> callback.onSecondary() }
        if (!permissionDenied) dialog.setPositiveButton(R.string.media_allow) { _, _ -> callback.onPrimary() }
        return dialog.create()
    }
}

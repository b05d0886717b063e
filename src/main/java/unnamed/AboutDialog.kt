/*
 * Fills the about dialog's version text from the installed package info, and closes the dialog on
 * its button.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import com.privoto.analytics.R

/** Shows the app's name and version. */
class AboutDialog(context: Context) : BaseDialog(context) {

    companion object {
        fun create(context: Context) = AboutDialog(context)
    }

    override fun layoutId() = R.layout.dialog_about

    override fun initData() {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // A package without a versionName shows "1.0".
        findViewById<TextView>(R.id.txtAboutVersion).text =
            context.getString(R.string.about_version, info.versionName ?: "1.0")
    }

    override fun setupListeners() {
        findViewById<android.view.View>(R.id.btnAboutClose).setOnClickListener { dismiss() }
    }
}

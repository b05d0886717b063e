// Stands in for the bootstrap SDK's app handle: per-screen setup and the privacy-policy address.
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context

object MobileApp {
    fun get(app: Application): MobileApp = this

    fun setup(activity: Activity) {
    }

    fun policy(context: Context): String = "https://example.org/privacy"
}

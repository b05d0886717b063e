// Stands in for the ad service's placements: show() records the key and runs its callback at once.
package unnamed

import android.content.Context

object AdPrefs {
    private fun prefs(context: Context) = context.getSharedPreferences("ads", Context.MODE_PRIVATE)

    fun show(context: Context, key: String, callback: Runnable) {
        prefs(context).edit().putBoolean(key, true).apply()
        callback.run()
    }

    fun contains(context: Context, key: String): Boolean = prefs(context).contains(key)

    fun remove(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }
}

// Stands in for the analytics service: events only go to the log.
package unnamed

import android.content.Context
import android.util.Log

object Analytics {
    fun logEvent(context: Context?, event: String, detail: String? = null) {
        Log.d("Analytics", if (detail == null) event else "$event: $detail")
    }

    fun logSync(context: Context?, state: String, seconds: Long, steps: Int, sinceLastSync: Long) =
        logEvent(context, state, "seconds=$seconds steps=$steps since_last=$sinceLastSync")
}

// Stands in for the ad service's loader: there are no ads to load.
package unnamed

import android.content.Context

object AdLoader {
    fun loadAds(context: Context, key: String) {
    }

    fun initAds(context: Context, key: String) {
    }
}

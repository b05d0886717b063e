// The view-inflation pump under the name MyApp calls: ViewPump.
package unnamed

import io.github.inflationx.viewpump.ViewPump

class InflationPump {
    companion object {
        fun init(viewPump: ViewPump) = ViewPump.init(viewPump)

        fun builder() = ViewPump.builder()
    }
}

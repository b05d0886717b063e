/*
 * Runs under Robolectric to check that the app starts as MyApp with Hawk storage ready and a
 * Calligraphy interceptor registered in ViewPump. It also checks that a fixed list of layouts
 * inflates under AppTheme. Both tests rely on the application's own startup and do no setup of
 * their own.
 */
package com.privoto.analytics

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import com.privoto.analytics.R.layout
import com.orhanobut.hawk.Hawk
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appStartsWithStorageAndDefaultFont() {
        assertTrue(RuntimeEnvironment.getApplication() is MyApp)
        // The put and get round trip of 3 only passes if the application has already initialised
        // Hawk during startup.
        Hawk.put("position_time_range", 3)
        assertEquals(3, Hawk.get<Int>("position_time_range"))
        assertTrue(ViewPump.get().interceptors.any { it is CalligraphyInterceptor })
    }

    @Test
    fun everyLayoutInflatesWithTheAppTheme() {
        // Wrapping the application context in AppTheme lets theme attributes referenced from the
        // layouts resolve while inflating.
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        val layouts = listOf(
            layout.a3, layout.a5, layout.a6, layout.a7, layout.a8, layout.a9, layout.ad,
            layout.ae, layout.af, layout.b9, layout.bv, layout.bw, layout.d4, layout.dn
        )
        // Each layout is inflated with no parent, so any inflation error fails the test.
        // associateWith keeps each view under its layout id for the lookup below.
        val views = layouts.associateWith { inflater.inflate(it, null) }
        // TimeRangeDialog replaces the marker at index 25, so its layout holds exactly 25 children.
        assertEquals(25, (views.getValue(layout.b9) as ViewGroup).childCount)
    }
}

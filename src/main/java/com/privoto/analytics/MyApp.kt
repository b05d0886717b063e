/*
 * Sets up process-wide libraries once when the application starts. After the base class runs, it
 * hands this context to AppInitializer, initializes Hawk storage, and installs a ViewPump
 * interceptor that applies a Calligraphy font to inflated views.
 */
package com.privoto.analytics

import com.orhanobut.hawk.Hawk
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import unnamed.AppInitializer
import unnamed.ApplicationComponent
import unnamed.BaseApplication
import unnamed.MobileApp

class MyApp : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        AppInitializer.init(MobileApp.get(this), ApplicationComponent(this))
        // Hawk calls made before this build step would find the storage uninitialized.
        Hawk.init(this).build()
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )
    }

}

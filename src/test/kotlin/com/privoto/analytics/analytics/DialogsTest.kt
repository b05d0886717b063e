/*
 * Runs a Robolectric test of RatingDialog. Pressing rate with no stars does nothing, pressing it
 * with stars stores check_rate_app in Hawk and dismisses the dialog, and Rate later finishes the
 * activity passed to withActivity. One activity is built per test instance and is used by both
 * dialogs.
 */
package com.privoto.analytics.analytics

import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.RatingDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun ratingStopsTheBackPressPromptAndLaterClosesTheTask() {
        // Clearing the key first means the false default read below reflects only this run.
        Hawk.delete("check_rate_app")
        val dialog = RatingDialog.create(activity).withActivity(activity)
        dialog.show()
        // No stars yet: nothing is stored and the dialog stays.
        dialog.findViewById<TextView>(R.id.btnRate).performClick()
        assertFalse(Hawk.get("check_rate_app", false))
        // Any rating above zero counts; 4 is one such value.
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        dialog.findViewById<TextView>(R.id.btnRate).performClick()
        assertTrue(Hawk.get("check_rate_app", false))
        assertFalse(dialog.isShowing)

        // A new dialog is needed because the first one was dismissed by the successful rating.
        val later = RatingDialog.create(activity).withActivity(activity)
        later.show()
        later.findViewById<TextView>(R.id.btnRateLater).performClick()
        // isFinishing shows that Rate later called finish on the activity passed to withActivity.
        assertTrue(activity.isFinishing)
    }
}

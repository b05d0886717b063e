/*
 * Stateless click listener whose onClick ignores every click it receives.
 */
package com.privoto.analytics.view.activity

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {}
}

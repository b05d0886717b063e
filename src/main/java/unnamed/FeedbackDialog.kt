/*
 * Opens the feedback dialog. When the field holds non-blank text, the send button logs a
 * feedback_sent event, shows a thank-you toast and closes; blank text does nothing.
 */
package unnamed

import android.content.Context
import android.widget.EditText
import com.privoto.analytics.R

/** Asks for a few words of feedback; sending thanks the user and closes. */
class FeedbackDialog(context: Context) : BaseDialog(context) {

    companion object {
        fun create(context: Context) = FeedbackDialog(context)
    }

    override fun layoutId() = R.layout.dialog_feedback

    override fun initData() {}

    override fun setupListeners() {
        findViewById<android.view.View>(R.id.btnSendFeedback).setOnClickListener {
            // Only the event is logged; the typed text is not passed anywhere.
            if (findViewById<EditText>(R.id.edtFeedback).text.isNotBlank()) {
                Analytics.logEvent(context, "feedback_sent")
                DisplayUtils.showToast(context, context.getString(R.string.feedback_thanks))
                dismiss()
            }
        }
    }
}

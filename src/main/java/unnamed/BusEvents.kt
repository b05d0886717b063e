package unnamed

import com.privoto.analytics.model.UserCommon

/** A row action asked for: the user and the action (follow, un_follow, cancel, accept, remove). */
class ActionEvent(val user: UserCommon, val action: String)

/** The outcome of a row action: its type (e.g. follow_success, un_follow_failed) and message. */
class FollowEvent(val user: UserCommon, val type: String, val message: String?)

/** An accepted follow request: the user and the follow flags the answer gave. */
class AcceptEvent(val user: UserCommon, val followedByViewer: Boolean, val requestedByViewer: Boolean)

/** A named app event; type 3 asks the popular posts page to scroll to its bottom. */
class PostEvent(val name: String, private val eventType: Int) {
    fun getEventType() = eventType
}

/** The result of a check: whether it passed, and what it was for (an action or tab position). */
data class ActionResult(val isOnline: Boolean, val value: Int)

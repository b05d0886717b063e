/*
 * Turns several paged user models into one row shape, UserRow, so that a single adapter binds them
 * all. Each subclass passes a mapping lambda that picks the id, names, picture, busy flag and the
 * button's action. The same lambda feeds DiffUtil, so rows compare by mapped id and by mapped
 * content. A button tap posts the row's user and action on RxBus, and whoever subscribes handles
 * it.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privoto.analytics.R
import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.FollowerPending
import com.privoto.analytics.model.Following
import com.privoto.analytics.model.GainFollower
import com.privoto.analytics.model.LostFollower
import com.privoto.analytics.model.UserBlockMe
import com.privoto.analytics.model.UserCommon
import com.privoto.analytics.model.YouUnFollowed
import kotlinx.android.synthetic.main.lists_row_user.view.*

/** What a list row shows; action is the one its button posts (null: no button). */
data class UserRow(
    val id: Long, val username: String?, val fullName: String?, val profilePicUrl: String?,
    val followedByViewer: Boolean, val requestedByViewer: Boolean, val isLoad: Boolean, val action: String?
) {
    // Rebuilds the user for ActionEvent from the row's fields, leaving out isLoad and action.
    fun user() = UserCommon(id, username, fullName, profilePicUrl, followedByViewer, requestedByViewer)
}

/** The action a row offers for the viewer's own relation to the user. */
fun relationAction(followedByViewer: Boolean?, requestedByViewer: Boolean?) = when {
    // Requested wins over followed, so with both true the row offers cancel. Null counts as false,
    // so an unknown relation gives follow.
    requestedByViewer == true -> "cancel"
    followedByViewer == true -> "un_follow"
    else -> "follow"
}

/**
 * Paged user rows: picture, username, full name and an action button that posts an ActionEvent
 * on RxBus; a busy row (isLoad) shows progress instead.
 */
open class UserRowAdapter<T : Any>(private val rowOf: (T) -> UserRow) :
    PagedListAdapter<T, UserRowAdapter.Holder>(diff(rowOf)) {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.lists_row_user, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        /**
         * A null item returns before any view is touched, so the holder keeps whatever it showed
         * before.
         */
        val row = getItem(position)?.let(rowOf) ?: return
        val v = holder.itemView
        v.txtUsername.text = row.username
        v.txtFullName.text = row.fullName
        Glide.with(v).load(row.profilePicUrl).placeholder(R.color.lists_avatar).into(v.imgAvatar)
        v.prgAction.visibility = if (row.isLoad) View.VISIBLE else View.GONE
        /**
         * A busy row hides and disables the button and shows progress. INVISIBLE keeps the
         * button's space in the layout.
         */
        v.btnAction.visibility = if (row.isLoad || row.action == null) View.INVISIBLE else View.VISIBLE
        v.btnAction.isEnabled = !row.isLoad
        /**
         * Rows with no action stop here. Their button is already invisible, so its text, colours
         * and listener are left as they were.
         */
        val action = row.action ?: return
        /**
         * follow and accept get the primary colours; un_follow, cancel and remove get the quiet
         * ones. Any other action is labelled as remove.
         */
        val primary = action == "follow" || action == "accept"
        v.btnAction.text = v.context.getString(when (action) {
            "follow" -> R.string.lists_follow
            "un_follow" -> R.string.lists_un_follow
            "cancel" -> R.string.lists_cancel
            "accept" -> R.string.lists_accept
            else -> R.string.lists_remove
        })
        v.btnAction.setBackgroundResource(if (primary) R.color.lists_action else R.color.lists_action_quiet)
        v.btnAction.setTextColor(ContextCompat.getColor(v.context, if (primary) R.color.lists_action_text else R.color.lists_action_quiet_text))
        /**
         * The event carries row.user(), rebuilt from this bind's row, together with the action
         * string the button shows.
         */
        v.btnAction.setOnClickListener { RxBus.get().onNext(ActionEvent(row.user(), action)) }
    }

    companion object {
        fun <T : Any> diff(rowOf: (T) -> UserRow) = object : DiffUtil.ItemCallback<T>() {
            // Identity is the mapped id alone. Contents use UserRow's data-class equality, so a
            // change in any field, isLoad included, rebinds the row.
            override fun areItemsTheSame(oldItem: T, newItem: T) = rowOf(oldItem).id == rowOf(newItem).id
            override fun areContentsTheSame(oldItem: T, newItem: T) = rowOf(oldItem) == rowOf(newItem)
        }
    }
}

class FollowingAdapter(fragmentManager: FragmentManager) : UserRowAdapter<Following>({
    /**
     * A null id maps to 0 and null flags map to false. The action follows the viewer's own
     * relation.
     */
    UserRow(it.id ?: 0, it.username, it.fullName, it.profilePicUrl, it.followedByViewer == true,
        it.requestedByViewer == true, it.isLoad == true, relationAction(it.followedByViewer, it.requestedByViewer))
})

/** Followers: remove; or, in the not-following-back list, the viewer's relation action. */
class FollowerAdapter(removable: Boolean) : UserRowAdapter<Follower>({
    // removable picks the fixed remove action over the relation action.
    UserRow(it.id ?: 0, it.username, it.fullName, it.profilePicUrl, it.followedByViewer == true, it.requestedByViewer == true,
        it.isLoad == true, if (removable) "remove" else relationAction(it.followedByViewer, it.requestedByViewer))
})

class GainFollowerAdapter(fragmentManager: FragmentManager) : UserRowAdapter<GainFollower>({
    UserRow(it.id ?: 0, it.username, it.fullName, it.profilePicUrl, it.followedByViewer == true,
        it.requestedByViewer == true, it.isLoad == true, relationAction(it.followedByViewer, it.requestedByViewer))
})

class LostFollowerAdapter(fragmentManager: FragmentManager) : UserRowAdapter<LostFollower>({
    UserRow(it.id ?: 0, it.username, it.fullName, it.profilePicUrl, it.followedByViewer == true,
        it.requestedByViewer == true, it.isLoad == true, relationAction(it.followedByViewer, it.requestedByViewer))
})

class FollowerPendingAdapter(fragmentManager: FragmentManager) : UserRowAdapter<FollowerPending>({
    // Pending requests always offer accept, whatever the flags say.
    UserRow(it.id ?: 0, it.username, it.fullName, it.profilePicUrl, it.followedByViewer == true,
        it.requestedByViewer == true, it.isLoad == true, "accept")
})

class YouUnFollowedAdapter : UserRowAdapter<YouUnFollowed>({
    UserRow(it.id ?: 0, it.username, it.fullName, it.profilePicUrl, it.followedByViewer == true,
        it.requestedByViewer == true, it.isLoad == true, relationAction(it.followedByViewer, it.requestedByViewer))
})

/** Accounts that blocked the viewer: nothing to act on. */
class BlockedMeAdapter : UserRowAdapter<UserBlockMe>({
    // The id is a string here, and text that is not a number maps to 0. The row never shows
    // progress or a button.
    UserRow(it.id.toLongOrNull() ?: 0, it.username, it.fullName, it.profilePicUrl, false, false, false, null)
})

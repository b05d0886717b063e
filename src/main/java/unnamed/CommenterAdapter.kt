/*
 * Shows paged commenters in the shared TimeRangeRowHolder rows. Rows are matched by user id and
 * redrawn when the user name or the comment count changes.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.paging.PagedListAdapter
import com.privoto.analytics.model.Commenter

/** Commenters with how many of the account's posts they commented on. */
class CommenterAdapter(fragmentManager: FragmentManager) :
    PagedListAdapter<Commenter, TimeRangeRowHolder>(TimeRangeRowHolder.diff({ it.id }, { "${it.userName} ${it.countComment}" })) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TimeRangeRowHolder(parent)

    override fun onBindViewHolder(holder: TimeRangeRowHolder, position: Int) {
        // getItem is null for a placeholder that has not loaded yet, and such a row is left
        // unbound.
        val item = getItem(position) ?: return
        // A missing picture URL is passed as an empty string, and no like count is passed.
        holder.bind(item.userName, item.profilePicUrl ?: "", null, item.countComment)
    }
}

/*
 * Shows paged users with their like and comment counts in TimeRangeRowHolder rows. Rows match by
 * user id and count as changed whenever the item's toString differs.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.paging.PagedListAdapter
import com.privoto.analytics.model.LikeAndComment

/** Users with how many of the account's posts they liked and commented on. */
class LikeCommentAdapter(fragmentManager: FragmentManager) :
    PagedListAdapter<LikeAndComment, TimeRangeRowHolder>(TimeRangeRowHolder.diff({ it.id }, { it.toString() })) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TimeRangeRowHolder(parent)

    override fun onBindViewHolder(holder: TimeRangeRowHolder, position: Int) {
        val item = getItem(position) ?: return
        // Both counts are passed. The picture URL goes through as given, since the DAO query
        // already turns a null into an empty string.
        holder.bind(item.userName, item.profilePicUrl, item.countLike, item.countComment)
    }
}

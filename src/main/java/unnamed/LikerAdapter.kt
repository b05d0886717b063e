/*
 * Binds paged Liker rows into TimeRangeRowHolder; rows match by id and are redrawn when the user
 * name or like count changes.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.paging.PagedListAdapter
import com.privoto.analytics.model.Liker

/** Likers with how many of the account's posts they liked. */
class LikerAdapter(fragmentManager: FragmentManager) :
    PagedListAdapter<Liker, TimeRangeRowHolder>(TimeRangeRowHolder.diff({ it.id }, { "${it.userName} ${it.countLike}" })) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TimeRangeRowHolder(parent)

    override fun onBindViewHolder(holder: TimeRangeRowHolder, position: Int) {
        val item = getItem(position) ?: return
        // A missing picture URL becomes empty, so the avatar stays shown but nothing loads into
        // it; the null comment count blanks that column.
        holder.bind(item.userName, item.profilePicUrl ?: "", item.countLike, null)
    }
}

package unnamed

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import com.privoto.analytics.model.UserTag

/** Users tagged in the account's posts, with how many of those posts tag them. */
class UserTagAdapter :
    PagedListAdapter<UserTag, TimeRangeRowHolder>(TimeRangeRowHolder.diff({ it.id }, { "${it.username} ${it.countTag}" })) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TimeRangeRowHolder(parent)

    override fun onBindViewHolder(holder: TimeRangeRowHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item.username, item.profilePicUrl ?: "", item.countTag, null)
    }
}

/*
 * Shows paged hashtags in TimeRangeRowHolder rows. Rows are matched by tag name and redrawn when
 * the name or the usage count changes.
 */
package unnamed

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import com.privoto.analytics.model.HashTag

/** Hashtags of the account's captions with how often each was used. */
class HashTagAdapter :
    PagedListAdapter<HashTag, TimeRangeRowHolder>(TimeRangeRowHolder.diff({ it.name }, { "${it.name} ${it.count}" })) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TimeRangeRowHolder(parent)

    override fun onBindViewHolder(holder: TimeRangeRowHolder, position: Int) {
        val item = getItem(position) ?: return
        // The usage count is the third argument, with no picture and no fourth count.
        holder.bind(item.name, null, item.count, null)
    }
}

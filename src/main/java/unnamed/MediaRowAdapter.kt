package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privoto.analytics.R

/**
 * Rows of the media screens (posts, stories, viewers): a picture, a title and a line of counts,
 * filled by [bind] (picture URL, title, info); a tap hands the row's item to [onClick].
 */
class MediaRowAdapter<T : Any>(
    private val key: (T) -> Any?,
    private val bind: (T) -> Triple<String?, String, String>,
    private val onClick: (T) -> Unit
) : PagedListAdapter<T, MediaRowAdapter.Holder>(object : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T) = key(oldItem) == key(newItem)
    override fun areContentsTheSame(oldItem: T, newItem: T) = bind(oldItem) == bind(newItem)
}) {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.media_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position) ?: return
        val (url, title, info) = bind(item)
        Glide.with(holder.itemView).load(url).into(holder.itemView.findViewById<ImageView>(R.id.imgRow))
        holder.itemView.findViewById<TextView>(R.id.txtRowTitle).text = title
        holder.itemView.findViewById<TextView>(R.id.txtRowInfo).text = info
        holder.itemView.setOnClickListener { onClick(item) }
    }
}

/*
 * A view holder for the time-range lists that inflates likes_row and fills its picture, name and
 * count views in bind. Its companion builds the DiffUtil callback the adapters use to match rows.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privoto.analytics.R

/** A row of the time-range lists (layout likes_row): picture, name, like and comment counts; null hides a part. */
class TimeRangeRowHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.likes_row, parent, false)) {

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    private val avatar = itemView.findViewById<ImageView>(R.id.imgRowAvatar)
    private val name = itemView.findViewById<TextView>(R.id.txtRowName)
    private val likes = itemView.findViewById<TextView>(R.id.txtRowLikes)
    private val comments = itemView.findViewById<TextView>(R.id.txtRowComments)

    fun bind(userName: String?, pictureUrl: String?, likeCount: Int?, commentCount: Int?) {
        name.text = userName ?: ""
        // Only null hides the picture; an empty URL keeps it shown but skips loading.
        avatar.visibility = if (pictureUrl == null) View.GONE else View.VISIBLE
        if (!pictureUrl.isNullOrEmpty()) Glide.with(avatar).load(pictureUrl).into(avatar)
        likes.text = likeCount?.toString() ?: ""
        comments.text = commentCount?.toString() ?: ""
    }

    companion object {
        /** Rows are the same when their key is; contents when their text is. */
        fun <T : Any> diff(key: (T) -> Any?, text: (T) -> String) = object : DiffUtil.ItemCallback<T>() {
            override fun areItemsTheSame(oldItem: T, newItem: T) = key(oldItem) == key(newItem)
            // For example, LikerAdapter's text is the name plus the like count, so a new count for
            // the same id redraws that row in place.
            override fun areContentsTheSame(oldItem: T, newItem: T) = text(oldItem) == text(newItem)
        }
    }
}

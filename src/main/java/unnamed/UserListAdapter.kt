/*
 * Binds the accounts panel. Every position but the last shows a stored account's username and
 * picture, and a tap reports it through onUserSelected. The last position is the add row, which
 * calls onAddAccount.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.privoto.analytics.R
import com.privoto.analytics.model.User

/**
 * The accounts panel's rows over a list that UserListObserver fills: the stored accounts, then a
 * blank User last, shown as the "add account" row.
 */
class UserListAdapter(
    private val users: List<User>,
    private val listener: UserListListener
) : RecyclerView.Adapter<UserListAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imgAccount)
        val name: TextView = view.findViewById(R.id.txtAccountName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.start_row_user, parent, false))

    override fun getItemCount() = users.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users[position]
        // Position alone picks the add row, so the User stored there is never shown, and a list
        // with one item shows only that row.
        if (position == users.size - 1) {
            holder.name.setText(R.string.start_add_account)
            holder.image.visibility = View.INVISIBLE
            holder.itemView.setOnClickListener { listener.onAddAccount() }
        } else {
            holder.name.text = user.username
            // Both branches set the image visibility and the click listener, because a recycled
            // holder may come from the other kind of row.
            holder.image.visibility = View.VISIBLE
            Glide.with(holder.image).load(user.profilePicUrl).into(holder.image)
            holder.itemView.setOnClickListener { listener.onUserSelected(user) }
        }
    }
}

/*
 * Builds the likes page. Each button opens a list activity with a from_activity number that picks
 * which list that activity shows. The tagged-users text follows a count loaded for the current
 * account. setupListeners wires the buttons; loadData creates a UserTagRangeRepository, observes
 * its count, then asks it to refresh for the current user id. The shared disposables are cleared
 * when the view is destroyed.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.privoto.analytics.R
import com.privoto.analytics.view.activity.MostCommenterToYouActivity
import com.privoto.analytics.view.activity.MostLikeCommentToYouActivity
import com.privoto.analytics.view.activity.MostLikeToYouActivity
import com.privoto.analytics.view.activity.UserTagActivity
import io.reactivex.disposables.CompositeDisposable

/** The likes page: a button for each time-range list screen, and the tagged users count. */
class LikesFragment : BaseFragment() {

    private val disposables = CompositeDisposable()

    companion object {
        fun getInstance(): LikesFragment = LikesFragment()
    }

    override fun layoutId() = R.layout.likes_fragment

    override fun setupListeners() {
        // Several buttons open the same activity; only the number passed (0, 1 or 2 here) differs.
        open(R.id.btnMostLikes, MostLikeToYouActivity::class.java, 0)
        open(R.id.btnLeastLikes, MostLikeToYouActivity::class.java, 1)
        open(R.id.btnSecretAdmirers, MostLikeToYouActivity::class.java, 2)
        open(R.id.btnMostComments, MostCommenterToYouActivity::class.java, 0)
        open(R.id.btnLeastComments, MostCommenterToYouActivity::class.java, 1)
        open(R.id.btnMostLikesComments, MostLikeCommentToYouActivity::class.java, 0)
        open(R.id.btnLeastLikesComments, MostLikeCommentToYouActivity::class.java, 1)
        open(R.id.btnBestFriends, MostLikeCommentToYouActivity::class.java, 2)
        open(R.id.btnTaggedUsers, UserTagActivity::class.java, 0)
    }

    private fun open(buttonId: Int, activity: Class<*>, fromActivity: Int) {
        // If there is no view yet, or no button with that id, no listener is set and nothing is
        // reported.
        view?.findViewById<View>(buttonId)?.setOnClickListener {
            startActivity(Intent(context, activity).putExtra("from_activity", fromActivity))
        }
    }

    override fun initData() {}

    override fun loadData() {
        val tags = UserTagRangeRepository(requireActivity().application, disposables)
        tags.getTagCount.observe(viewLifecycleOwner) { count ->
            view?.findViewById<TextView>(R.id.txtNbTaggedUsers)?.text = getString(R.string.likes_tagged_count, count)
        }
        tags.refreshTagCount(DisplayUtils.currentUserId())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, unlike dispose, leaves the container usable for the next view's loadData.
        disposables.clear()
    }
}

/*
 * Shows either the followers or, when the NOT_FOLLOWING_BACK extra is true, the view model's
 * notFollowers list. The same flag picks the title and, negated, becomes the adapter's constructor
 * argument. Search text goes to setSearchQuery, and errors from the view model appear as toasts.
 */
package com.privoto.analytics.view.activity

import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import kotlinx.android.synthetic.main.a3.*
import unnamed.BaseListActivity
import unnamed.DisplayUtils
import unnamed.FollowerAdapter
import unnamed.FollowersViewModel

/** The followers list, or with NOT_FOLLOWING_BACK the followed users who don't follow back. */
class FollowersActivity : BaseListActivity() {

    private lateinit var viewModel: FollowersViewModel

    /**
     * This is read from the intent on each access. A missing extra counts as false, which gives
     * the followers list.
     */
    private val notFollowingBack get() = intent.getBooleanExtra(NOT_FOLLOWING_BACK, false)

    override fun getLayoutId(): Int = R.layout.a3

    override fun getTitleRes(): Int = if (notFollowingBack) R.string.lists_not_follow_back else R.string.lists_followers

    override fun setup() {
        // Passes true for the followers list and false for the not-following-back list.
        val adapter = FollowerAdapter(!notFollowingBack)
        rclUser.adapter = adapter
        viewModel = ViewModelProvider(this).get(FollowersViewModel::class.java)
        (if (notFollowingBack) viewModel.notFollowers else viewModel.followers).observe(this) {
            adapter.submitList(it)
            updateCount(it.size)
        }
        // Every message emitted on errorMessage shows as a toast.
        viewModel.errorMessage.observe(this) { DisplayUtils.showToast(this, it) }
    }

    override fun search(txt: String) {
        viewModel.setSearchQuery(txt)
    }

    companion object {
        const val NOT_FOLLOWING_BACK = "not_following_back"
    }
}

package com.privoto.analytics.view.activity

import androidx.lifecycle.ViewModelProvider
import com.privoto.analytics.R
import com.privoto.analytics.model.Viewer
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.a3.*
import unnamed.BaseListActivity
import unnamed.DisplayUtils
import unnamed.MediaRowAdapter
import unnamed.ViewersViewModel

/**
 * The people who viewed the account's stories, most stories seen first, with search. On the
 * first open after a sync the viewers of each story are loaded in turn, then stored.
 */
class TheMostViewerActivity : BaseListActivity() {

    private lateinit var viewModel: ViewersViewModel
    private val adapter = MediaRowAdapter<Viewer>({ it.id }, {
        Triple(it.profilePicUrl, it.username ?: "", getString(R.string.media_viewer_count, it.count))
    }) {}

    override fun getLayoutId() = R.layout.a3

    override fun getTitleRes() = R.string.media_viewers_title

    override fun setup() {
        rclUser.adapter = adapter
        viewModel = ViewModelProvider(this).get(ViewersViewModel::class.java)
        viewModel.getViewers().observe(this) { adapter.submitList(it); updateCount(it.size) }
        // Each story's viewers loaded: on to the next story. A failure stops here; the next open
        // goes on from the same story.
        viewModel.getUpdateState().observe(this) { update ->
            if (update.status == "loaded") {
                ViewersViewModel.currentIndex++
                Completable.fromAction { viewModel.loadStories(true) }.subscribeOn(Schedulers.io()).subscribe()
            } else DisplayUtils.showToast(this, update.message)
        }
    }

    override fun search(txt: String) = viewModel.setInput(txt)
}

/*
 * Shows one post as pages in a ViewPager. ProfileViewModel loads the images and videos for the
 * media_id extra, and the pages and their URLs are built once, in matching order. The three action
 * buttons send an action code (0 download, 1 repost, 2 share) through UserStateViewModel, whose
 * state says whether storage access is granted. The action then runs, or a dialog offers the
 * permission request or the app settings, and onRequestPermissionsResult runs the waiting action
 * once access is granted.
 */
package com.privoto.analytics.view.activity

import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.privoto.analytics.R
import com.privoto.analytics.view.fragment.FragmentVideo
import kotlinx.android.synthetic.main.media_activity_post_detail.*
import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.DialogHelper
import unnamed.DownloadDialog
import unnamed.ProfileViewModel
import unnamed.RepostDialog
import unnamed.UserStateViewModel

/**
 * One post: its images and videos (a carousel's children; a plain photo shows its own picture) in
 * pages, videos played by FragmentVideo; download, repost, share and open in the app, with the
 * storage permission asked for as on the story screen.
 */
class PostDetailActivity : BaseActivity() {

    /**
     * urls[i] is the source of pages[i], so the current page index picks the URL to repost.
     */
    private val urls = arrayListOf<String>()
    private val pages = arrayListOf<Fragment>()
    /**
     * Holds the action code waiting for the permission. -1 matches no branch in
     * performPendingAction.
     */
    private var pendingAction = -1
    /**
     * Set once the user refuses with never ask again. It is passed to DialogHelper.build the next
     * time the dialog is shown.
     */
    private var permissionDenied = false

    override fun getLayoutId() = R.layout.media_activity_post_detail

    override fun initViews() {
        btnBackPost.setOnClickListener { finish() }
        @Suppress("DEPRECATION")
        vpMedia.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
        }
    }

    override fun initData() {
        val id = intent.getStringExtra("media_id") ?: ""
        val profile = ViewModelProvider(this).get(ProfileViewModel::class.java)
        // The videos observer sits inside the images observer, so pages are built only after both
        // lists have arrived.
        profile.getImages().observe(this) { images ->
            profile.getVideos().observe(this) { videos ->
                if (pages.isNotEmpty()) return@observe
                // Videos go first, then images. The !! requires every row to have its URL.
                videos.forEach { pages.add(FragmentVideo.newInstance(it.videoUrl!!, it.videoViewCount)); urls.add(it.videoUrl!!) }
                images.forEach { pages.add(ImagePage.newInstance(it.displayUrl!!)); urls.add(it.displayUrl!!) }
                // When there is no stored image or video, the post's own picture from media_url
                // becomes the single page.
                if (pages.isEmpty()) intent.getStringExtra("media_url")?.let { pages.add(ImagePage.newInstance(it)); urls.add(it) }
                // The adapter reads pages on every call, so notifying it is enough to show the new
                // list.
                vpMedia.adapter!!.notifyDataSetChanged()
            }
        }
        // Loads the rows for this post id. A missing extra becomes an empty id.
        profile.refreshMedia(id)

        val userState = ViewModelProvider(this).get(UserStateViewModel::class.java)
        // The action code is stored before the check, so a later grant in
        // onRequestPermissionsResult can still run it.
        userState.state.observe(this) { (granted, action) ->
            pendingAction = action
            if (granted) performPendingAction()
            else DialogHelper.build(this, permissionDenied, object : DialogHelper.DialogCallback {
                override fun onPrimary() = ApiClient.requestPermission(this@PostDetailActivity)
                override fun onSecondary() = ApiClient.openAppSettings(this@PostDetailActivity)
            }).show()
        }
        // Download and share both open DownloadDialog with all the URLs and differ only by its
        // flag. Repost uses only the page on screen.
        btnDownLoadPost.setOnClickListener { userState.updateState(0) }
        btnRepostPost.setOnClickListener { userState.updateState(1) }
        btnSharePost.setOnClickListener { userState.updateState(2) }
        // If no activity can take the intent, the exception is caught and a toast is shown.
        btnOpenPost.setOnClickListener {
            try {
                startActivity(ApiClient.getInstagramIntent(intent.getStringExtra("media_code") ?: ""))
            } catch (e: Exception) {
                Toast.makeText(this, getString(R.string.by), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun performPendingAction() {
        // Until the pages are built there are no URLs, so any action does nothing.
        if (urls.isEmpty()) return
        when (pendingAction) {
            0 -> DownloadDialog.create(urls, false).show(supportFragmentManager, "")
            1 -> RepostDialog.create(urls[vpMedia.currentItem], intent.getStringExtra("media_caption") ?: "")
                .show(supportFragmentManager, "")
            2 -> DownloadDialog.create(urls, true).show(supportFragmentManager, "")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 51 is handled. An empty result, as when the request is cancelled, is
        // ignored.
        if (requestCode != 51 || grantResults.isEmpty()) return
        // A denial with no rationale to show means never ask again, so the flag is set for the
        // next dialog. Otherwise a toast is shown.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) performPendingAction()
        else if (!shouldShowRequestPermissionRationale(permissions[0])) permissionDenied = true
        else Toast.makeText(this, getString(R.string.g0), Toast.LENGTH_SHORT).show()
    }

    /** A picture page of the post. */
    class ImagePage : Fragment() {
        /**
         * The URL is read from the arguments set by newInstance, so a page recreated by the
         * fragment manager still has it.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ImageView(inflater.context).also { Glide.with(this).load(requireArguments().getString("url")).into(it) }

        companion object {
            /**
             * Stores the URL in the arguments rather than a field, so it survives recreation.
             */
            fun newInstance(url: String) = ImagePage().apply { arguments = Bundle().apply { putString("url", url) } }
        }
    }

    /**
     * This uses the whole screen's width in pixels, not the window's.
     */
    companion object {
        /** Video pages are as tall as the screen is wide. */
        fun videoHeight() = Resources.getSystem().displayMetrics.widthPixels
    }
}

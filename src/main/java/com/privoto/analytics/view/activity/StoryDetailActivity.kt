/*
 * Shows one 24-hour story with its thumbnail, view count, age and owner, and for a video story an
 * ExoPlayer view whose sound follows a stored flag. The download, repost and share buttons send
 * action codes 0, 1 and 2 to UserStateViewModel. Its state observer then either opens the matching
 * dialog or remembers the code and shows a permission dialog. onRequestPermissionsResult replays
 * the remembered code through performPendingAction, or marks the permission as permanently denied
 * for later dialogs. The click handlers set in initData read storyDetailViewModel and story24h, so
 * initViews must have set both first.
 */
package com.privoto.analytics.view.activity

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.privoto.analytics.R
import com.privoto.analytics.model.Story24h
import com.privoto.analytics.viewmodel.FragmentVideoViewModel
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.af.*
import unnamed.Analytics
import unnamed.ApiClient
import unnamed.BaseActivity
import unnamed.DateUtils
import unnamed.DialogHelper
import unnamed.DownloadDialog
import unnamed.RepostDialog
import unnamed.UserStateViewModel

class StoryDetailActivity : BaseActivity() {

    /**
     * Action code saved while permission is missing (0 download, 1 repost, 2 share); -1 means
     * none, and performPendingAction ignores it.
     */
    private var pendingAction: Int = -1
    private lateinit var storyDetailViewModel: UserStateViewModel
    /**
     * Created only for video stories (mediaType 2) and null for every other story.
     */
    private var videoViewModel: FragmentVideoViewModel? = null
    /**
     * Becomes true once a denial is treated as permanent, and is passed to every later
     * DialogHelper.build from the state observer.
     */
    private var permissionDenied: Boolean = false
    lateinit var story24h: Story24h

    override fun initViews() {
        // The extra must hold a Story24h, or this cast throws.
        story24h = intent.getSerializableExtra("story_intent") as Story24h
        Log.d("StoryDetailActivity=", story24h.mediaType.toString())
        btnClose.loadImage(R.drawable.ck)
        imgDownLoad.loadImage(R.drawable.co)
        imgReport.loadImage(R.drawable.d8)
        imgShare.loadImage(R.drawable.d_)
        imgOpenInsta.loadImage(R.drawable.d3)
        imgVideoView.loadImage(R.drawable.dl)

        Glide.with(this@StoryDetailActivity)
                .load(story24h.urlThumb!!)
                .centerInside()
                .listener(object: RequestListener<Drawable> {
                    // Returning false leaves the failure to Glide, and the progress bar keeps its
                    // current visibility.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    // The spinner is hidden only once the thumbnail is ready; returning false
                    // still lets Glide put the image into imgStoryDetail.
                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        mProgressBar.visibility = View.GONE
                        return false
                    }
                }).into(imgStoryDetail)

        txtNbStoryView.text = story24h.totalViewCount.toString()
        // takenAt is scaled by 1000 before timeAgo, so a value of 1,700,000,000 reaches it as
        // 1,700,000,000,000.
        txtTimeCreate.text = DateUtils.timeAgo(story24h.takenAt!! * 1000)

        initStoryDetailViewModel()

        // Any mediaType other than 2 shows only the thumbnail.
        if (story24h.mediaType == 2)
            initVideoPlayer()
    }

    private fun initVideoPlayer() {
        // The factory ignores modelClass and passes the story's video URL. ViewModelProvider
        // returns the stored instance after a configuration change, so the URL only matters on the
        // first creation.
        videoViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return FragmentVideoViewModel(story24h.url!!, application) as T
            }
        }).get(FragmentVideoViewModel::class.java)
        videoViewModel!!.state.observe(this@StoryDetailActivity, Observer { state ->
            when (state) {
                // Other player states leave the progress bar as it is.
                Player.STATE_BUFFERING -> mProgressBar.visibility = View.VISIBLE
                Player.STATE_READY -> mProgressBar.visibility = View.INVISIBLE
            }
        })
        // Each emitted player gets its volume from the saved "sound_control" flag, which defaults
        // to false and so to muted. It then replaces the thumbnail in videoView.
        videoViewModel!!.player.observe(this@StoryDetailActivity, Observer { player ->
            if (player == null)
                return@Observer

            if (Hawk.get("sound_control", false)) {
                Glide.with(this@StoryDetailActivity)
                        .load(R.drawable.dc)
                        .into(videoView.findViewById<ImageView>(R.id.il))
                player.volume = 1f
            } else {
                Glide.with(this@StoryDetailActivity)
                        .load(R.drawable.db)
                        .into(videoView.findViewById<ImageView>(R.id.il))
                player.volume = 0f
            }

            // A tap flips the stored flag and the volume together, so both stay in step; each new
            // player replaces this listener.
            rlContainerExo.setOnClickListener {
                if (Hawk.get("sound_control", false)) {
                    Glide.with(this@StoryDetailActivity).load(R.drawable.db).into(imgSound)
                    player.volume = 0f
                    Hawk.put("sound_control", false)
                } else {
                    Glide.with(this@StoryDetailActivity).load(R.drawable.dc).into(imgSound)
                    player.volume = 1f
                    Hawk.put("sound_control", true)
                }
            }
            videoView.player = player
            // The thumbnail is hidden only after the player is attached, so the story never shows
            // a blank area.
            imgStoryDetail.visibility = View.INVISIBLE
        })
        videoViewModel!!.time.observe(this@StoryDetailActivity, Observer { time ->
            txtVideoTime.text = time
        })

        // Setting controller visibility listener.
        videoView.setControllerVisibilityListener(PlayerControlView.VisibilityListener {
            // The overlay fades in over 450 ms with the controls and fades out for any other
            // visibility, including GONE.
            when (it) {
                    View.VISIBLE -> rlContainerExo.animate().alpha(1f).setDuration(450).start()
                    View.INVISIBLE -> rlContainerExo.animate().alpha(0f).setDuration(450).start()
                    else -> rlContainerExo.animate().alpha(0f).setDuration(450).start()
                }
        })
    }

    private fun initStoryDetailViewModel() {
        storyDetailViewModel = ViewModelProvider(this).get(UserStateViewModel::class.java)
        storyDetailViewModel.user.observe(this, Observer { user ->
            imgUser.loadImage(user.profilePicUrl!!)
            txtUserName.text = user.username
        })
        // The state splits into a flag and an action code. True opens that action's dialog and
        // logs its event, while false puts the action behind a permission prompt.
        storyDetailViewModel.state.observe(this, Observer { (value, actionType) ->
            if (value) {
                // These codes match the ones sent by the buttons in initData; share reuses the
                // download dialog with true.
                when (actionType) {
                    0 -> {
                        openDownloadDialog(false)
                        Analytics.logEvent(this@StoryDetailActivity, "media_download_click")
                    }
                    1 -> {
                        openRepostDialog()
                        Analytics.logEvent(this@StoryDetailActivity, "media_repost_click")
                    }
                    2 -> {
                        openDownloadDialog(true)
                        Analytics.logEvent(this@StoryDetailActivity, "media_share_click")
                    }
                }
            } else {
                // Saved so a later grant can replay this action without another tap.
                pendingAction = actionType
                DialogHelper
                        .build(
                                this@StoryDetailActivity,
                                permissionDenied,
                                object : DialogHelper.DialogCallback {
                                    // The primary choice asks for the permission again, and the
                                    // secondary choice opens the app settings.
                                    override fun onPrimary() {
                                        ApiClient.requestPermission(this@StoryDetailActivity)
                                    }

                                    override fun onSecondary() {
                                        ApiClient.openAppSettings(this@StoryDetailActivity)
                                    }
                                })
                        .show()
            }
        })
    }

    override fun getLayoutId(): Int
        = R.layout.af

    override fun initData() {
        btnClose.setOnClickListener { finish() }
        // Each button only reports its code, and the state observer decides what happens.
        btnDownLoad.setOnClickListener { storyDetailViewModel.updateState(0) }
        btnRepost.setOnClickListener { storyDetailViewModel.updateState(1) }
        btnShare.setOnClickListener { storyDetailViewModel.updateState(2) }
        btnOpenInsta.setOnClickListener {
            val intent = ApiClient.getInstagramIntent(story24h.code!!)
            // startActivity throws when no app can handle the intent, and a toast is shown
            // instead. The event is logged in both cases.
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this@StoryDetailActivity, getString(R.string.by), Toast.LENGTH_SHORT)
                        .show()
            }
            Analytics.logEvent(this@StoryDetailActivity, "media_open_insta_click")
        }
    }

    // What download, repost and share hand on: the video of a video story, else its image.
    private val mediaUrl: String
        get() = if (story24h.mediaType == 2) story24h.url!! else story24h.urlThumb!!

    /**
     * isPendingAction is true only for share (code 2), both here and in performPendingAction.
     */
    private fun openDownloadDialog(isPendingAction: Boolean) {
        DownloadDialog
                .create(
                        listOf(mediaUrl),
                        isPendingAction)
                .show(supportFragmentManager, "")
    }

    private fun openRepostDialog() {
        RepostDialog
                .create(mediaUrl, "")
                .show(supportFragmentManager, "")
    }

    /**
     * Any code other than 0, 1 or 2, including -1, does nothing.
     */
    private fun performPendingAction() {
        when (pendingAction) {
            0 -> openDownloadDialog(false)
            1 -> openRepostDialog()
            2 -> openDownloadDialog(true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result decides on a grant, and the action is replayed only for request
        // code 51.
        if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 51) {
                performPendingAction()
            }
        }
        // i keeps the grantResults index in step with permissions.
        var i = 0
        permissions.forEach {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // Before Android M, or when no rationale may be shown because the user chose not
                // to be asked again, the denial counts as permanent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        !shouldShowRequestPermissionRationale(it)) {
                    permissionDenied = true
                    // No dialog is built for an activity that is closing.
                    if (isFinishing)
                        return
                    DialogHelper.build(
                            this@StoryDetailActivity,
                            true,
                            object : DialogHelper.DialogCallback {
                                override fun onPrimary() {
                                }

                                override fun onSecondary() {
                                    ApiClient.openAppSettings(this@StoryDetailActivity)
                                }
                            }).show()
                    // The loop stops after the first permanent denial, so at most one settings
                    // dialog appears.
                    return
                } else {
                    // A denial that can still be asked again gets only a toast, and the loop goes
                    // on.
                    Toast.makeText(
                            this,
                            getString(R.string.g0),
                            Toast.LENGTH_SHORT)
                            .show()
                }
            }
            i++
        }
    }

    companion object
}

/*
 * Shows one video from a URL passed in the arguments and keeps a view count alongside it. initData
 * sizes the PlayerView and builds FragmentVideoViewModel through an inline factory. Observers on
 * the view model then react to its state and player. The state observer toggles a loading
 * animation, wires the time text and retries on idle. The player observer applies the stored sound
 * setting, toggles it on tap and attaches the player to the view. The view model is played on
 * resume and when the fragment becomes visible, and paused when it is hidden.
 */
package com.privoto.analytics.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.privoto.analytics.R
import com.privoto.analytics.view.activity.PostDetailActivity
import com.privoto.analytics.viewmodel.FragmentVideoViewModel
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.orhanobut.hawk.Hawk

import unnamed.BaseFragment

/**
 * Create through newInstance, because setupListeners and the view model factory read the arguments
 * with !! and throw when no bundle was set.
 */
class FragmentVideo : BaseFragment(), LifecycleObserver {
  private var viewModel: FragmentVideoViewModel? = null
  override fun layoutId(): Int {
    return R.layout.dn
  }

  override fun setupListeners() {
    // Bundle.getInt returns 0 when the key is absent.
    videoViewCount = arguments!!.getInt("video_view_count")
  }

  private var videoViewCount: Int = 0

  override fun initData() {
    // Writing the params back triggers a new layout, so the player takes the height supplied by
    // PostDetailActivity.
    var params = requireView().findViewById<PlayerView>(R.id.videoView).layoutParams
    params.height = PostDetailActivity.videoHeight()
    requireView().findViewById<PlayerView>(R.id.videoView).layoutParams = params
    // Runs after the view exists, because every observer below looks up views through requireView.
    setupViewModel()
  }

  override fun loadData() {
  }

  /**
   * Zero until setupListeners has run.
   */
  fun getVideoViewCount(): Int {
    return videoViewCount
  }

  private fun setupViewModel() {
    // The provider reuses an existing FragmentVideoViewModel from this fragment's store, so the
    // factory and its argument reads run only when none exists yet.
    viewModel = ViewModelProvider(
        this,
        object : ViewModelProvider.Factory {
          override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val url = arguments!!.getString("url")
            // Throws if the url argument is missing or the fragment is detached from its activity.
            return FragmentVideoViewModel(url!!, activity!!.application) as T
          }
        },
    )[FragmentVideoViewModel::class.java]
    // The fragment itself is the lifecycle owner, so these observers stay registered until the
    // fragment is destroyed.
    viewModel!!.state.observe(this, object : Observer<Int?> {
      fun handleState(state: Int?) {
        // A null state or any other player state, such as ended, matches no branch and is ignored.
        when (state) {
          Player.STATE_BUFFERING -> {
            requireView().findViewById<LottieAnimationView>(R.id.mProgressBar).visibility = View.VISIBLE
          }
          // Once ready, hides the loading animation and shows the time text published by time.
          Player.STATE_READY -> {
            requireView().findViewById<LottieAnimationView>(R.id.mProgressBar).visibility = View.INVISIBLE
            // Each ready state replaces the time observer of the one before.
            viewModel!!.time.removeObservers(this@FragmentVideo)
            viewModel!!.time.observe(this@FragmentVideo, object : Observer<String?> {
              fun handleTime(s: String?) {
                val txtVideoTime = requireView().findViewById<TextView>(R.id.txtVideoTime)
                txtVideoTime.text = s
              }

              override fun onChanged(s: String?) {
                handleTime(s)
              }
            })
          }
          Player.STATE_IDLE -> {
            // Idle means the player is not preparing or playing, so the view model is asked to
            // retry.
            viewModel!!.retry()
          }
        }
      }

      override fun onChanged(integer: Int?) {
        handleState(integer)
      }
    })
    viewModel!!.player.observe(this, object : Observer<SimpleExoPlayer?> {
      fun handlePlayer(player: SimpleExoPlayer?) {
        if (player == null) return
        // The sound preference is stored in Hawk under "sound_control" and defaults to false,
        // which means muted at volume 0.
        val isSoundOn = Hawk.get<Boolean>("sound_control", false)
        if (isSoundOn) {
          Glide.with(this@FragmentVideo)
              .load(R.drawable.dc)
              .into(requireView().findViewById<PlayerView>(R.id.videoView).findViewById<ImageView>(R.id.il))
          player.setVolume(1f)
        } else {
          Glide.with(this@FragmentVideo)
              .load(R.drawable.db)
              .into(requireView().findViewById<PlayerView>(R.id.videoView).findViewById<ImageView>(R.id.il))
          player.setVolume(0f)
        }
        val rlContainerExo = requireView().findViewById<ConstraintLayout>(R.id.rlContainerExo)
        // Each player emission installs a new listener that replaces the previous one and controls
        // that player.
        rlContainerExo.setOnClickListener (object :
                                               View.OnClickListener {
          override fun onClick(v: View) {
            // The stored value is read again on every tap. If it is true, the tap mutes the player
            // and stores false; if false, it sets volume 1 and stores true.
            val isOn = Hawk.get<Boolean>("sound_control", false)
            if (isOn) {
              Glide.with(this@FragmentVideo)
                  .load(R.drawable.db)
                  .into(requireView().findViewById<ImageView>(R.id.imgSound))
              player.setVolume(0f)
              Hawk.put("sound_control", false)
            } else {
              Glide.with(this@FragmentVideo)
                  .load(R.drawable.dc)
                  .into(requireView().findViewById<ImageView>(R.id.imgSound))
              player.setVolume(1f)
              Hawk.put("sound_control", true)
            }
          }
        })
        // The same PlayerView receives the player and the controller listener that fades the
        // container.
        requireView().findViewById<PlayerView>(R.id.videoView).player = player
        requireView().findViewById<PlayerView>(R.id.videoView).setControllerVisibilityListener (object :
                                                                                                         PlayerControlView.VisibilityListener {
          override fun onVisibilityChange(visibility: Int) {
            // The fragment's view may already be gone when the controller hides
            val container = view?.findViewById<ConstraintLayout>(R.id.rlContainerExo) ?: return
            // GONE falls into the else branch and fades out like INVISIBLE; every fade lasts 450
            // ms.
            when (visibility) {
              View.VISIBLE -> container.animate().alpha(1f).setDuration(450L).start()
              View.INVISIBLE -> container.animate().alpha(0f).setDuration(450L).start()
              else -> container.animate().alpha(0f).setDuration(450L).start()
            }
          }
        })
      }

      override fun onChanged(player: SimpleExoPlayer?) {
        handlePlayer(player)
      }
    })
  }

  /**
   * Ignored until setupViewModel has run; once it has, play() runs when shown with a context
   * attached, otherwise pause().
   */
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (viewModel == null) return
    if (isVisibleToUser && getContext() != null) {
      viewModel!!.play()
    } else {
      viewModel!!.pause()
    }
  }

  /**
   * Assumes initData already created the view model; otherwise viewModel!! throws.
   */
  override fun onResume() {
    super.onResume()
    viewModel!!.play()
  }

  override fun onDestroyView() {
    // Only calls super, so the observers registered with the fragment as owner are not removed
    // here.
    super.onDestroyView()
  }

  companion object {
    /**
     * These bundle keys must match the ones read in setupListeners and in the view model factory.
     */
    fun newInstance(url: String, videoViewCount: Int): FragmentVideo {
      val fragmentVideo = FragmentVideo()
      val bundle = Bundle()
      bundle.putString("url", url)
      bundle.putInt("video_view_count", videoViewCount)
      fragmentVideo.setArguments(bundle)
      return fragmentVideo
    }
  }
}

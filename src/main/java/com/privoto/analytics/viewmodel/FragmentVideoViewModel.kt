package com.privoto.analytics.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import java.util.Locale

/**
 * The player of one video URL: a() the player, b() its playback state, c() the time left as m:ss;
 * d() pauses (hidden), e() plays (shown), f() prepares again after a failure.
 */
class FragmentVideoViewModel(url: String, application: Application) : AndroidViewModel(application) {

    private val playerData = MutableLiveData<SimpleExoPlayer>()
    private val stateData = MutableLiveData<Int>()
    private val timeData = MutableLiveData<String>()
    private val handler = Handler(Looper.getMainLooper())
    private var retries = 0

    @Suppress("DEPRECATION")
    private val player: SimpleExoPlayer = SimpleExoPlayer.Builder(application).build()

    private val ticker = object : Runnable {
        override fun run() {
            val left = (player.duration - player.currentPosition).coerceAtLeast(0L) / 1000
            timeData.value = String.format(Locale.US, "%d:%02d", left / 60, left % 60)
            if (player.isPlaying) handler.postDelayed(this, 1000L)
        }
    }

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                stateData.value = playbackState
                if (playbackState == Player.STATE_READY) ticker.run()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                handler.removeCallbacks(ticker)
                if (isPlaying) ticker.run()
            }
        })
        player.repeatMode = Player.REPEAT_MODE_ONE
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        playerData.value = player
    }

    fun a(): LiveData<SimpleExoPlayer> = playerData

    fun b(): LiveData<Int> = stateData

    fun c(): LiveData<String> = timeData

    fun d() {
        player.playWhenReady = false
    }

    fun e() {
        player.playWhenReady = true
    }

    /** A failed load leaves the player idle; it is prepared again, up to three times. */
    fun f() {
        if (player.playerError != null && retries++ < 3) player.prepare()
    }

    override fun onCleared() {
        handler.removeCallbacks(ticker)
        player.release()
    }
}

/*
 * Owns one looping ExoPlayer for a URL, prepared at creation, and turns its events into LiveData:
 * the player itself, each playback state, and a countdown string refreshed every second while
 * playing. The listener starts the countdown on READY and on play, and drops pending ticks when
 * playback stops. The screen drives playback through pause(), play() and retry(), and onCleared()
 * frees the player.
 */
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
 * The player of one video URL: the player, its playback state and the time left as m:ss; pause()
 * when hidden, play() when shown, retry() prepares again after a failure.
 */
class FragmentVideoViewModel(url: String, application: Application) : AndroidViewModel(application) {

    private val playerData = MutableLiveData<SimpleExoPlayer>()
    private val stateData = MutableLiveData<Int>()
    private val timeData = MutableLiveData<String>()
    private val handler = Handler(Looper.getMainLooper())
    private var retries = 0

    @Suppress("DEPRECATION")
    private val exoPlayer: SimpleExoPlayer = SimpleExoPlayer.Builder(application).build()

    private val ticker = object : Runnable {
        override fun run() {
            // Remaining time in whole seconds, never negative: 125400 ms left gives 125, which is
            // shown as "2:05".
            val left = (exoPlayer.duration - exoPlayer.currentPosition).coerceAtLeast(0L) / 1000
            timeData.value = String.format(Locale.US, "%d:%02d", left / 60, left % 60)
            if (exoPlayer.isPlaying) handler.postDelayed(this, 1000L)
        }
    }

    /**
     * Property initializers and init blocks run top to bottom, so this block must stay below
     * exoPlayer and ticker.
     */
    init {
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                stateData.value = playbackState
                if (playbackState == Player.STATE_READY) ticker.run()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Pending ticks are dropped first, so a play after a pause never starts a second
                // chain of one-second ticks.
                handler.removeCallbacks(ticker)
                if (isPlaying) ticker.run()
            }
        })
        exoPlayer.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        playerData.value = exoPlayer
    }

    val player: LiveData<SimpleExoPlayer> get() = playerData

    val state: LiveData<Int> get() = stateData

    val time: LiveData<String> get() = timeData

    fun pause() {
        exoPlayer.playWhenReady = false
    }

    fun play() {
        exoPlayer.playWhenReady = true
    }

    /** A failed load leaves the player idle; it is prepared again, up to three times. */
    fun retry() {
        // retries++ compares before it increments, so prepare() runs for counts 0, 1 and 2;
        // without a player error the counter is left untouched.
        if (exoPlayer.playerError != null && retries++ < 3) exoPlayer.prepare()
    }

    override fun onCleared() {
        handler.removeCallbacks(ticker)
        exoPlayer.release()
    }
}

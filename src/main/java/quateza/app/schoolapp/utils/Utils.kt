/*
 * Activity shortcuts, screen names read from a raw JSON resource, and a manager that owns one
 * ExoPlayer at a time. setPlayer releases any earlier player, attaches the new one to the view and
 * starts the given URL. It then keeps the spinner, error, thumbnail and play button in step with
 * player events.
 */
package quateza.app.schoolapp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.view.isVisible
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import quateza.app.schoolapp.R

fun Activity.getRootView() = window.decorView

/**
 * Lets the opened app read the intent's content URI.
 */
fun Activity.openFileIntent(intent: Intent) = startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))

class ScreenNamesUtils(val screens: Map<String, List<String>>) {
    companion object {
        /**
         * An empty resource gives null.
         */
        fun getInstance(context: Context): ScreenNamesUtils? =
            Gson().fromJson(context.resources.openRawResource(R.raw.screen_names).reader(), ScreenNamesUtils::class.java)
    }
}

class PlayerData(
    val rootView: View,
    val player: SimpleExoPlayer,
    val videoView: PlayerView,
    val errorTextView: View,
    val progressBar: View,
    val imageThumbnailView: View,
    val icPlayButton: View,
    val exoFullscreenIcon: View,
    val videoURL: String
)

class PlayerManager {
    private var player: SimpleExoPlayer? = null
    private var videoStreamed = false

    fun setPlayer(data: PlayerData) = with(data) {
        releasePlayer()
        this@PlayerManager.player = player
        videoView.player = player
        player.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                progressBar.isVisible = player.playbackState == Player.STATE_BUFFERING
                errorTextView.isVisible = player.playerError != null
                // Once playback has been seen, this stays true for the manager, even across later
                // setPlayer calls, so the thumbnail and play button stay hidden.
                videoStreamed = videoStreamed || player.isPlaying
                imageThumbnailView.isVisible = !videoStreamed
                icPlayButton.isVisible = !videoStreamed
            }
        })
        exoFullscreenIcon.setOnClickListener {
            // xor flips only the fullscreen flag, so taps alternate between adding and removing
            // it, and other flags are kept.
            rootView.systemUiVisibility = rootView.systemUiVisibility xor View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        progressBar.isVisible = true
        player.setMediaItem(MediaItem.fromUri(videoURL))
        player.prepare()
        player.play()
    }

    fun playPlayer() = player?.play()

    fun pausePlayer() = player?.pause()

    fun releasePlayer() {
        player?.release()
        player = null
    }

    fun isVideoStreamed() = videoStreamed
}

package quateza.app.schoolapp

import android.content.Intent
import android.view.MotionEvent
import android.view.MotionEvent.*
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quateza.app.schoolapp.ui.filesScreen.view.VideoPlayerActivity

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    @get:Rule
    val server = SchoolServerRule()

    private fun open(file: String = "museum.wav", module: String = "Files") = buildActivity(VideoPlayerActivity::class.java, Intent()
        .putExtra("file_name", "Museum").putExtra("file_url", server.url("files/$file")).putExtra("module_name", module)).setup().get()

    private fun VideoPlayerActivity.tap(id: Int) = apply { findViewById<View>(id).performClick() }

    private fun VideoPlayerActivity.shows(id: Int) = findViewById<View>(id).isVisible

    @Test
    fun playsTheUrlUnderItsName() {
        val activity = open().tap(R.id.icPlayButton)
        assertEquals("Museum", activity.findViewById<TextView>(R.id.textViewHeader).text)
        assertTrue(activity.shows(R.id.progressBar))
        waitFor { !activity.shows(R.id.icPlayButton) && !activity.shows(R.id.imageThumbnail) && !activity.shows(R.id.progressBar) }
    }

    @Test
    fun showsTheErrorForAUrlThatCannotBePlayed() {
        val activity = open("missing.wav").tap(R.id.icPlayButton)
        waitFor { activity.shows(R.id.textViewErrorMessage) && !activity.shows(R.id.progressBar) }
    }

    @Test
    fun pinchScalesWithinPointOneAndThreeAndResetRestores() {
        val activity = open().tap(R.id.icPlayButton)
        val video = activity.findViewById<View>(R.id.videoView)
        pinch(video, 300f, 400f, 1600f)
        assertEquals(3f, video.scaleX)
        pinch(video, 9000f, 8800f, 220f)
        assertEquals(0.1f, video.scaleX)
        assertTrue(activity.shows(R.id.resetScreen))
        assertEquals(1f, activity.tap(R.id.resetScreen).findViewById<View>(R.id.videoView).scaleY)
        assertFalse(activity.shows(R.id.resetScreen))
    }

    // Two fingers on the view, moved to the given distances apart
    private fun pinch(view: View, vararg spans: Float) {
        val fingers = Array(2) { PointerProperties().apply { id = it } }
        fun touch(action: Int, count: Int, span: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, fingers,
            Array(count) { PointerCoords().apply { x = 5000 + it * span } }, 0, 0, 1f, 1f, 0, 0, 0, 0))
        touch(ACTION_DOWN, 1, 0f)
        touch(ACTION_POINTER_DOWN or 0x100, 2, spans[0])
        spans.forEach { touch(ACTION_MOVE, 2, it) }
        touch(ACTION_POINTER_UP or 0x100, 2, spans.last())
    }

    @Test
    fun fullScreenIconTogglesFullScreen() {
        val activity = open().tap(R.id.icPlayButton).tap(R.id.exoFullscreenIcon)
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.window.decorView.systemUiVisibility)
        assertEquals(0, activity.tap(R.id.exoFullscreenIcon).window.decorView.systemUiVisibility)
    }

    @Test
    fun backReleasesThePlayerAndTellsWhetherTheVideoStreamed() {
        val played = open().tap(R.id.icPlayButton)
        waitFor { !played.shows(R.id.icPlayButton) }
        val player = played.findViewById<PlayerView>(R.id.videoView).player!!
        assertTrue(shadowOf(played.tap(R.id.backButton)).resultIntent.getBooleanExtra("video_streamed", false))
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertFalse(shadowOf(open().tap(R.id.backButton)).resultIntent.getBooleanExtra("video_streamed", true))
    }

    @Test
    fun screenNamesComeFromTheShippedData() {
        assertEquals(listOf("Files", "Video player"), open().getScreenNamesInfo())
        assertNull(open(module = "Library").getScreenNamesInfo())
    }
}

/*
 * Wires pinch-to-zoom onto a video player. A single ScaleGestureDetector takes touches from both
 * the player and its container, so a pinch that starts beside the video still scales it. A reset
 * icon restores the unscaled size. Nothing is attached until applyZoomToVideos runs.
 */
package quateza.app.schoolapp.ui.filesScreen

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.ui.PlayerView

class AddPinchToZoomInVideos(
    private val playerView: PlayerView,
    private val resetIcon: ImageView,
    private val videoContainer : ConstraintLayout,
    context: Context) {

    val scaleGestureDetector =
        ScaleGestureDetector(context, CustomOnScaleVideoGestureListener(playerView, resetIcon))

    fun applyZoomToVideos() {
        playerView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                scaleGestureDetector.onTouchEvent(event)
                // The event goes to the view's own handler after the detector, which keeps
                // ordinary player taps working.
                return v?.onTouchEvent(event) ?: true
            }
        })
        videoContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                scaleGestureDetector.onTouchEvent(event)
                // Returning true claims the whole gesture, so later move events keep reaching the
                // detector.
                return true
            }
        })

        resetIcon.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                resetIcon.visibility = View.INVISIBLE
                playerView.scaleX = CustomOnScaleVideoGestureListener.SCALE_FACTOR
                playerView.scaleY = CustomOnScaleVideoGestureListener.SCALE_FACTOR
            }

        })
    }
}

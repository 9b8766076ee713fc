/*
 * Turns pinch gestures into a uniform scale of the player view, clamped between 0.1 and 3, and
 * shows a reset icon whenever the scale is not 1. When a gesture ends, a zoomed-in player switches
 * to ExoPlayer's crop-to-fill zoom mode, and any other scale returns it to fit mode.
 */
package quateza.app.schoolapp.ui.filesScreen

import android.view.ScaleGestureDetector
import android.view.View
import android.widget.ImageView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView

class CustomOnScaleVideoGestureListener(private val playerView: PlayerView, private val resetIcon : ImageView) :
    ScaleGestureDetector.OnScaleGestureListener {

    private var scaleFactor =
        SCALE_FACTOR

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        resetIcon.visibility = View.VISIBLE

        // The view's current scale is multiplied by this event's step, so zoom builds up across
        // gestures: 2 × 1.1 gives 2.2, while 2.9 × 1.2 is clamped to 3.
        scaleFactor = playerView.scaleX * detector.scaleFactor
        scaleFactor =
            scaleFactor.coerceAtMost(MAX_SCALE_FACTOR).coerceAtLeast(MIN_SCALE_FACTOR)

        playerView.scaleX = scaleFactor
        playerView.scaleY = scaleFactor

        if(scaleFactor == SCALE_FACTOR) resetIcon.visibility = View.INVISIBLE
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        if(scaleFactor > SCALE_FACTOR) playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        else playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    companion object {
        const val SCALE_FACTOR = 1F
        const val MAX_SCALE_FACTOR = 3F
        const val MIN_SCALE_FACTOR = 0.1F
    }
}

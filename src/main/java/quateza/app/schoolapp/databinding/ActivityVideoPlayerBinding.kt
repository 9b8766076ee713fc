package quateza.app.schoolapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.ui.PlayerView
import quateza.app.schoolapp.R

// The bindings are written by hand: there is no binding compiler in this build.
class ActivityVideoPlayerBinding(val root: View) {
    val textViewHeader: TextView = root.findViewById(R.id.textViewHeader)
    val backButton: View = root.findViewById(R.id.backButton)
    val icPlayButton: View = root.findViewById(R.id.icPlayButton)
    val videoView: PlayerView = root.findViewById(R.id.videoView)
    val textViewErrorMessage: View = root.findViewById(R.id.textViewErrorMessage)
    val progressBar: View = root.findViewById(R.id.progressBar)
    val imageThumbnail: View = root.findViewById(R.id.imageThumbnail)
    val exoFullscreenIcon: View = root.findViewById(R.id.exoFullscreenIcon)
    val resetScreen: ImageView = root.findViewById(R.id.resetScreen)
    val containerLayout: ConstraintLayout = root.findViewById(R.id.containerLayout)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityVideoPlayerBinding(inflater.inflate(R.layout.activity_video_player, null))
    }
}

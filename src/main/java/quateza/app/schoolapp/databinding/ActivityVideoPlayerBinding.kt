/*
 * Hand-written view bindings for the video player and message thread layouts: each looks up its
 * views by id once, in the constructor, from the given root. The video binding is a plain holder.
 * The message thread binding extends ViewDataBinding with every binding hook a no-op, so it only
 * exposes views.
 */
package quateza.app.schoolapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import quateza.app.schoolapp.R

// Written by hand: no binding compiler here
class ActivityVideoPlayerBinding(val root: View) {
    /**
     * Each id must exist in the layout: a lookup that finds nothing fails the constructor, because
     * the properties are non-null.
     */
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
        // Inflated with no parent, so the caller must set root as the content view itself.
        fun inflate(inflater: LayoutInflater) = ActivityVideoPlayerBinding(inflater.inflate(R.layout.activity_video_player, null))
    }
}

/**
 * A null binding component and zero local fields, so nothing is ever observed.
 */
class ActivityMessageThreadBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    val toolbarTextView: TextView = root.findViewById(R.id.toolbarTextView)
    val replyFloatingButton: View = root.findViewById(R.id.replyFloatingButton)
    val backArrow: View = root.findViewById(R.id.backArrow)
    val messageThreadRecyclerview: RecyclerView = root.findViewById(R.id.messageThreadRecyclerview)

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}

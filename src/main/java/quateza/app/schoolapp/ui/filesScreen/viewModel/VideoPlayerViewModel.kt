/*
 * Holds the video's name, URL and player manager in a view model, so they survive activity
 * recreation.
 */
package quateza.app.schoolapp.ui.filesScreen.viewModel

import android.app.Application
import quateza.app.schoolapp.base.BaseViewModel
import quateza.app.schoolapp.utils.PlayerManager

class VideoPlayerViewModel(application: Application) : BaseViewModel(application) {
    var fileName: String? = null
    var fileURL: String? = null
    val playerManager = PlayerManager()
}

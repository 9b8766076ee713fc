/*
 * Screen that plays one video named by the intent's file name and URL extras. onCreate copies
 * those extras into the view model and shows the name in the header. The player is built only when
 * the play button is tapped, and that tap also attaches pinch-to-zoom. Resume and pause go to the
 * view model's player manager, and going back releases the player and tells the caller whether the
 * video was streamed.
 */
package quateza.app.schoolapp.ui.filesScreen.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.SimpleExoPlayer
import quateza.app.schoolapp.base.BaseActivity
import quateza.app.schoolapp.databinding.ActivityVideoPlayerBinding
import quateza.app.schoolapp.extensions.orFalse
import quateza.app.schoolapp.ui.filesScreen.AddPinchToZoomInVideos
import quateza.app.schoolapp.ui.filesScreen.viewModel.VideoPlayerViewModel
import quateza.app.schoolapp.utils.PlayerData
import quateza.app.schoolapp.utils.ScreenNamesUtils
import quateza.app.schoolapp.utils.getRootView

class VideoPlayerActivity : BaseActivity() {

    /**
     * This field stays null until getBaseViewModel has run, and until then every viewModel?. call
     * does nothing.
     */
    private var viewModel: VideoPlayerViewModel? = null

    override fun getBaseViewModel(): VideoPlayerViewModel {
        viewModel = ViewModelProvider(this).get(VideoPlayerViewModel::class.java)
        return viewModel!!
    }

    private val binding: ActivityVideoPlayerBinding by lazy {
        ActivityVideoPlayerBinding.inflate(layoutInflater)
    }

    override fun getActivityBinding(): View = binding.root

    override fun getScreenName(): String = VideoPlayerActivity::class.java.simpleName

    override fun getScreenNamesInfo(): List<String>? {
        // The key is the module_name extra joined directly to the class name, so a missing extra
        // puts the text "null" into the key.
        return ScreenNamesUtils.getInstance(this)?.screens?.get(intent.extras?.getString("module_name") + getScreenName())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        val intentData = intent.extras

        //Getting parameters and assigning to viewModel
        viewModel?.fileName = intentData?.getString(FILE_NAME).toString()
        // toString() turns a missing extra into the text "null" rather than null, for both the
        // name and the URL.
        viewModel?.fileURL = intentData?.getString(FILE_URL).toString()

        //Assign file name to header
        binding.textViewHeader.text = viewModel?.fileName

        //Handling back press
        binding.backButton.setOnClickListener { onBackPressed() }

        handleDisplayVideoView()
    }

    override fun onResume() {
        super.onResume()
        viewModel?.playerManager?.playPlayer()
    }

    override fun onPause() {
        super.onPause()
        viewModel?.playerManager?.pausePlayer()
    }

    private fun handleDisplayVideoView() {
        // PlayerData bundles every view the player manager drives with a fresh ExoPlayer and the
        // URL, so playback starts only from this tap.
        binding.icPlayButton.setOnClickListener {
            viewModel?.playerManager?.setPlayer(
                PlayerData(
                    rootView = getRootView(),
                    player = SimpleExoPlayer.Builder(this).build(),
                    videoView = binding.videoView,
                    errorTextView = binding.textViewErrorMessage,
                    progressBar = binding.progressBar,
                    imageThumbnailView = binding.imageThumbnail,
                    icPlayButton = binding.icPlayButton,
                    exoFullscreenIcon = binding.exoFullscreenIcon,
                    videoURL = viewModel?.fileURL!!
                )
            )

            AddPinchToZoomInVideos(
                playerView = binding.videoView,
                resetIcon = binding.resetScreen,
                videoContainer = binding.containerLayout,
                context = applicationContext
            )
                .applyZoomToVideos()
        }
    }

    override fun onBackPressed() {
        // The streamed flag is read after release, and orFalse turns a missing manager into false.
        viewModel?.playerManager?.releasePlayer()

        //Set the response
        val intent = Intent()
        intent.putExtra("video_streamed", viewModel?.playerManager?.isVideoStreamed().orFalse())

        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {
        const val FILE_NAME = "file_name"
        const val FILE_URL = "file_url"
    }
}

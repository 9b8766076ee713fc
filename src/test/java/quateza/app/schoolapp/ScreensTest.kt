package quateza.app.schoolapp

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import org.robolectric.util.ReflectionHelpers.getField
import quateza.app.schoolapp.adapters.MessageThreadAdapter
import quateza.app.schoolapp.network.ApiClient
import quateza.app.schoolapp.network.models.base.BaseMessage
import quateza.app.schoolapp.ui.filesScreen.view.VideoPlayerActivity
import quateza.app.schoolapp.ui.messageThread.view.MessageThreadActivity
import quateza.app.schoolapp.ui.messages.view.composeMessage.ComposeNewMessageActivity
import java.time.Duration

/** Runs the stub school server of stubs/ at the address of the app's setting while a test runs. */
class SchoolServerRule : ExternalResource() {
    private val address by lazy { Uri.parse(getApplication().getString(R.string.school_server_url)) }
    private lateinit var server: Process

    fun url(file: String) = "${address}files/$file"

    override fun before() {
        server = ProcessBuilder("python3", "stubs/school_server.py", "stubs/messages.json", "stubs/files", "${address.port}").start()
        server.inputStream.read()
    }

    public override fun after() {
        server.destroy()
        server.waitFor()
    }
}

/** Runs the main looper, its clock moving on, until the condition holds; other threads get real time. */
fun waitFor(condition: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("Not met in time")
}

fun <A : Activity> A.tap(id: Int) = apply { findViewById<View>(id).performClick() }

fun Activity.shows(id: Int) = findViewById<View>(id).isShown

// The screens as their callers open them
fun video(url: String, module: String = "Files") = buildActivity(VideoPlayerActivity::class.java,
    Intent().putExtra("file_name", "Museum").putExtra("file_url", url).putExtra("module_name", module)).setup().get()

fun thread(inboxTab: Boolean = true) = buildActivity(MessageThreadActivity::class.java, Intent()
    .putExtra("base_message_key", BaseMessage(1, "Science trip", null, null, null, null, null)).putExtra("is_inbox_tab_key", inboxTab))

val MessageThreadActivity.list: RecyclerView get() = findViewById(R.id.messageThreadRecyclerview)

fun MessageThreadActivity.loaded(size: Int = 2) = apply { waitFor { list.adapter is MessageThreadAdapter && list.adapter!!.itemCount == size } }

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val server = SchoolServerRule()

    private val Activity.result get() = shadowOf(this).run { assertEquals(Activity.RESULT_OK, resultCode); resultIntent.extras!! }

    @Test
    fun videoPlaysUnderItsNameTogglesFullScreenAndReportsTheStreamOnBack() {
        val activity = video(server.url("museum.wav")).tap(R.id.icPlayButton)
        assertTrue(activity.shows(R.id.progressBar) && activity.findViewById<TextView>(R.id.textViewHeader).text == "Museum")
        waitFor { !activity.shows(R.id.icPlayButton) && !activity.shows(R.id.imageThumbnail) && !activity.shows(R.id.progressBar) }
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.tap(R.id.exoFullscreenIcon).window.decorView.systemUiVisibility)
        assertEquals(0, activity.tap(R.id.exoFullscreenIcon).window.decorView.systemUiVisibility)
        val player = activity.findViewById<PlayerView>(R.id.videoView).player!!
        assertTrue(activity.tap(R.id.backButton).result.getBoolean("video_streamed") && player.playbackState == 1)
    }

    @Test
    fun videoThatCannotBePlayedShowsTheErrorAndReportsNoStream() {
        val activity = video(server.url("missing.wav")).tap(R.id.icPlayButton)
        waitFor { activity.shows(R.id.textViewErrorMessage) && !activity.shows(R.id.progressBar) }
        assertFalse(activity.tap(R.id.backButton).result.getBoolean("video_streamed"))
    }

    @Test
    fun pinchScalesTheVideoUpToThreeAndResetRestoresIt() {
        val activity = video(server.url("museum.wav")).tap(R.id.icPlayButton)
        val video = activity.findViewById<View>(R.id.videoView)
        val fingers = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        for ((action, span) in listOf(MotionEvent.ACTION_POINTER_DOWN or 0x100 to 300f, 2 to 400f, 2 to 1600f, 0x106 to 1600f)) {
            val points = Array(2) { MotionEvent.PointerCoords().apply { x = 5000 + it * span } }
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, fingers, points, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        assertTrue(video.scaleX == 3f && activity.shows(R.id.resetScreen))
        activity.tap(R.id.resetScreen)
        assertTrue(video.scaleY == 1f && !activity.shows(R.id.resetScreen))
    }

    @Test
    fun videoScreenNamesComeFromTheShippedData() {
        assertEquals(listOf("Files", "Video player"), video("").getScreenNamesInfo())
        assertNull(video("", "Library").getScreenNamesInfo())
    }

    private val MessageThreadActivity.topic get() = Html.toHtml(findViewById<TextView>(R.id.toolbarTextView).text as Spanned, 0)

    // The row at the position: the message, then its attachments
    private fun MessageThreadActivity.row(position: Int): ViewGroup {
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
    }

    private fun MessageThreadActivity.newest() = (row(0).getChildAt(0) as TextView).text

    @Test
    fun threadIsListedNewestAtTheBottomUnderItsBoldTopicAndBackReportsTheLoad() {
        val created = thread().create()
        assertEquals(8, created.get().list.adapter!!.itemCount)
        val activity = created.start().resume().visible().get().loaded()
        assertTrue(activity.newest().endsWith("Signed.") && activity.topic.contains("<b>Science trip</b>"))
        val result = activity.tap(R.id.replyFloatingButton).tap(R.id.backArrow).result
        assertTrue(result.getBoolean("success_sent_request") && !result.getBoolean("success_reply_to_message_key"))
    }

    @Test
    fun threadOpensFromANotificationByTheMessageIdInItsPayload() {
        val payload = arrayListOf("", "", "", "", "3")
        val created = buildActivity(MessageThreadActivity::class.java, Intent().putExtra("notification_user_payload_key", payload)).create()
        assertFalse(created.get().shows(R.id.replyFloatingButton))
        val activity = created.start().resume().visible().get().loaded(1)
        assertTrue(activity.topic.contains("Exam dates") && activity.shows(R.id.replyFloatingButton))
    }

    @Test
    fun pullToRefreshReloadsTheInboxThreadOnly() {
        val (inbox, sent) = listOf(true, false).map { thread(it).setup().get().loaded() }
        ApiClient.getService(inbox).replyToMessage(1, "Thanks").execute()
        for (activity in listOf(sent, inbox)) {
            getField<OnRefreshListener>(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0), "mListener").onRefresh()
        }
        inbox.loaded(3)
        assertEquals(2, sent.list.adapter!!.itemCount)
    }

    @Test
    fun threadKeepsTheMessageAndTabOnRecreation() {
        val activity = thread(inboxTab = false).setup().recreate().get()
        assertTrue(activity.loaded().topic.contains("Science trip") && !activity.shows(R.id.replyFloatingButton))
    }

    @Test
    fun threadThatFailsToLoadIsToldToTheUser() {
        server.after()
        thread().setup()
        waitFor { getTextOfLatestToast() == "The school server could not be reached" }
    }

    @Test
    fun replyIsSentAndShownInTheReloadedThread() {
        val activity = thread().setup().get().loaded().tap(R.id.replyFloatingButton)
        val compose = shadowOf(activity).nextStartedActivityForResult
        val composer = buildActivity(ComposeNewMessageActivity::class.java, compose.intent).setup().get().tap(R.id.sendButton)
        assertEquals("Write a reply first", getTextOfLatestToast())
        composer.findViewById<TextView>(R.id.editTextReply).text = "We bring lunch"
        composer.tap(R.id.sendButton)
        waitFor { composer.isFinishing }
        shadowOf(activity).receiveResult(compose.intent, shadowOf(composer).resultCode, null)
        assertEquals(8, activity.list.adapter!!.itemCount)
        assertTrue(activity.loaded(3).newest().endsWith("We bring lunch"))
        assertTrue(activity.tap(R.id.backArrow).result.getBoolean("success_reply_to_message_key"))
    }

    @Test
    fun attachmentIsDownloadedOnceWritingIsAllowedAndThenOpened() {
        val activity = thread().setup().get().loaded()
        activity.row(1).getChildAt(1).performClick()
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        activity.onRequestPermissionsResult(1, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(-1))
        assertEquals(0, downloads.requestCount)
        activity.onRequestPermissionsResult(1, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(0))
        assertEquals("Downloading form.txt", getTextOfLatestToast())
        val download = shadowOf(downloads.getRequest(0))
        assertEquals(server.url("form.txt"), download.uri.toString())
        download.status = DownloadManager.STATUS_SUCCESSFUL
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        waitFor { shadowOf(activity).peekNextStartedActivity()?.type == "text/plain" }
    }

    @Test
    fun videoAttachmentOpensTheVideoPlayer() {
        val activity = thread().setup().get().loaded()
        activity.row(1).getChildAt(2).performClick()
        val video = shadowOf(activity).nextStartedActivity
        assertTrue(video.component!!.className.endsWith("VideoPlayerActivity") && video.getStringExtra("file_url") == server.url("museum.wav"))
    }
}

/*
 * Robolectric tests that drive the real screens against a local school server process, which
 * SchoolServerRule starts for each test. Helpers build the screens with the extras they read, wait
 * for background loads by polling, and fetch rows. Each test walks one user path through taps,
 * permission results, broadcasts and activity results, then checks what is shown and returned.
 */
package quateza.app.schoolapp

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import android.text.Html
import android.text.Spanned
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.*
import org.junit.Assert.*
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

class SchoolServerRule : ExternalResource() {
    val address by lazy { getApplication().getString(R.string.school_server_url) }
    private lateinit var server: Process

    override fun before() {
        // The port comes from the address: for a scheme, host and port followed by a slash,
        // splitting on ':' and '/' gives the scheme, two empty strings, the host, then the port at
        // index 4.
        server = ProcessBuilder("python3", "stubs/school_server.py", "stubs/messages.json", "stubs/files", address.split(':', '/')[4]).start()
        // Blocks until the process writes its first byte or closes its output, so no test starts
        // before that.
        server.inputStream.read()
    }

    /**
     * Public so a test can stop the server early; it waits until the process has exited.
     */
    public override fun after() {
        server.destroyForcibly().waitFor()
    }
}

/**
 * Up to 400 tries, each advancing the main looper 25 ms and sleeping 25 ms, so at least ten
 * seconds pass before fail() runs; the return leaves waitFor as soon as the condition holds.
 */
fun waitFor(condition: () -> Boolean) = repeat(400) {
    if (condition()) return
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
    Thread.sleep(25)
}.also { fail() }

fun <A : Activity> A.tap(id: Int) = apply { findViewById<View>(id).performClick() }

fun Activity.shows(id: Int) = findViewById<View>(id).isShown

fun video(url: String, module: String = "Files") = buildActivity(VideoPlayerActivity::class.java,
    Intent().putExtra("file_name", "Museum").putExtra("file_url", url).putExtra("module_name", module)).setup().get()

/**
 * Returned before setup, so a test can choose setup() or setup().recreate(); message 1 carries
 * only its id and topic.
 */
fun thread(inboxTab: Boolean = true) = buildActivity(MessageThreadActivity::class.java, Intent()
    .putExtra("base_message_key", BaseMessage(1, "Science trip", null, null, null, null)).putExtra("is_inbox_tab_key", inboxTab))

val MessageThreadActivity.list: RecyclerView get() = findViewById(R.id.messageThreadRecyclerview)

/**
 * Passes only once the list holds a MessageThreadAdapter, not any other adapter, with size items.
 */
fun MessageThreadActivity.loaded(size: Int = 2) = apply { waitFor { list.adapter is MessageThreadAdapter && list.adapter!!.itemCount == size } }

fun MessageThreadActivity.row(position: Int): ViewGroup {
    // A view holder exists only after the list has laid out that position, so this waits on the
    // looper.
    waitFor { list.findViewHolderForAdapterPosition(position) != null }
    return list.findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val server = SchoolServerRule()

    private val Activity.result get() = shadowOf(this).run { assertEquals(Activity.RESULT_OK, resultCode); resultIntent.extras!! }

    private val MessageThreadActivity.topic get() = Html.toHtml(findViewById<TextView>(R.id.toolbarTextView).text as Spanned, 0)

    @Test
    fun videoPlaysZoomsGoesFullScreenOrShowsTheErrorAndReportsTheStreamOnBack() {
        val activity = video(server.address + "museum.wav").tap(R.id.icPlayButton)
        assertTrue(activity.shows(R.id.progressBar) && activity.findViewById<TextView>(R.id.textViewHeader).text == "Museum")
        waitFor { !activity.shows(R.id.icPlayButton) && !activity.shows(R.id.imageThumbnail) && !activity.shows(R.id.progressBar) }
        val video = activity.findViewById<PlayerView>(R.id.videoView)
        val fingers = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        // Finger 0 stays at x 0 and finger 1 at x = span, so each step sets the distance between
        // them: the first pinch widens it from 300 to 1600, the second from 800 to 1800.
        for ((action, span) in listOf(0x105 to 300f, 2 to 400f, 2 to 1600f, 0x106 to 1600f, 0x105 to 800f, 2 to 900f, 2 to 1800f)) {
            val points = Array(2) { MotionEvent.PointerCoords().apply { x = it * span } }
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, fingers, points, 0, 0, 1f, 1f, 0, 0, 0, 0))
            if (action == 0x106) assertTrue(video.scaleX == 3f && !activity.tap(R.id.resetScreen).shows(R.id.resetScreen) && video.scaleY == 1f)
        }
        assertTrue(video.scaleX == 2f && activity.shows(R.id.resetScreen))
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.tap(R.id.exoFullscreenIcon).window.decorView.systemUiVisibility)
        assertEquals(0, activity.tap(R.id.exoFullscreenIcon).window.decorView.systemUiVisibility)
        assertEquals(listOf("Files", "Video player"), activity.getScreenNamesInfo())
        assertTrue(activity.tap(R.id.backButton).result.getBoolean("video_streamed") && video.player!!.playbackState == 1)
        // A second screen with its own view model and player, so its video_streamed starts false.
        val failed = video(server.address + "missing.wav", "Library").tap(R.id.icPlayButton)
        waitFor { failed.shows(R.id.textViewErrorMessage) && !failed.shows(R.id.progressBar) }
        assertNull(failed.getScreenNamesInfo())
        assertFalse(failed.tap(R.id.backButton).result.getBoolean("video_streamed"))
    }

    @Test
    fun threadIsListedUnderItsBoldTopicAndTakesAReply() {
        val activity = thread().setup().get().loaded()
        assertTrue(activity.topic.contains("<b>Science trip</b>"))
        // The composer is built from the intent the reply button started, so it reads the same
        // base_message_key extra.
        val compose = shadowOf(activity.tap(R.id.replyFloatingButton)).nextStartedActivityForResult
        val composer = buildActivity(ComposeNewMessageActivity::class.java, compose.intent).setup().get()
        // The field and the Send button are found by position, as the first and second child of
        // the composer's root.
        val (reply, send) = (composer.getActivityBinding() as ViewGroup).run { getChildAt(0) as TextView to getChildAt(1) }
        send.performClick()
        assertEquals("Write a reply first", getTextOfLatestToast())
        reply.text = "We bring lunch"
        send.performClick()
        waitFor { composer.isFinishing }
        // Activities built separately are not linked, so the composer's result code is handed to
        // the thread screen through its shadow.
        shadowOf(activity).receiveResult(compose.intent, shadowOf(composer).resultCode, null)
        assertEquals(8, activity.list.adapter!!.itemCount)
        assertTrue((activity.loaded(3).row(0).getChildAt(0) as TextView).text.endsWith("We bring lunch"))
        val result = activity.tap(R.id.backArrow).result
        assertTrue(result.getBoolean("success_sent_request") && result.getBoolean("success_reply_to_message_key"))
    }

    @Test
    fun threadOpensFromANotificationByTheMessageIdInItsPayload() {
        // The id goes in the fifth payload entry, index 4, with the others empty; ids 3 and 9 give
        // one and zero messages.
        val (exams, empty) = listOf(3, 9).map { buildActivity(MessageThreadActivity::class.java,
            Intent().putExtra("notification_user_payload_key", arrayListOf("", "", "", "", "$it"))).setup().get() }
        assertTrue(exams.loaded(1).topic.contains("Exams") && exams.shows(R.id.replyFloatingButton))
        empty.loaded(0)
    }

    @Test
    fun threadKeepsItsTabOnRecreationAndAPullReloadsTheInboxThreadOnly() {
        val inbox = thread().setup().get().loaded()
        val sent = thread(false).setup().recreate().get().loaded()
        assertTrue(sent.topic.contains("Science trip") && !sent.shows(R.id.replyFloatingButton))
        // A reply is posted straight to the server for thread 1, so only a screen that reloads
        // sees three messages.
        ApiClient.getMessageThread(inbox, 1, "Thanks")
        for (activity in listOf(sent, inbox)) {
            // The content view's first child is the refresh layout; its private listener is
            // fetched by reflection and called as a pull would call it.
            getField<OnRefreshListener>(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0), "mListener").onRefresh()
        }
        inbox.loaded(3)
        assertEquals(2, sent.list.adapter!!.itemCount)
        assertFalse(sent.tap(R.id.backArrow).result.getBoolean("success_reply_to_message_key"))
    }

    @Test
    fun threadThatFailsToLoadIsToldToTheUser() {
        server.after()
        thread().setup()
        waitFor { getTextOfLatestToast() == "The school server could not be reached" }
    }

    @Test
    fun attachmentIsDownloadedOnceWritingIsAllowedAndOpenedAndAVideoIsPlayed() {
        val activity = thread().setup().get().loaded()
        // Child 0 of a row is the message text, so child 1 is its first attachment and child 2 its
        // second.
        activity.row(1).getChildAt(1).performClick()
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // Denied (-1) then granted (0): only the grant may start a download, as requestCount stays
        // 1 below.
        for (granted in listOf(-1, 0)) activity.onRequestPermissionsResult(1, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(granted))
        assertEquals("Downloading form.txt", getTextOfLatestToast())
        // Status 8 is DownloadManager.STATUS_SUCCESSFUL, set on the first request before its
        // completion broadcast is sent.
        assertEquals(server.address + "form.txt", shadowOf(downloads.getRequest(0).also { shadowOf(it).status = 8 }).uri.toString())
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        waitFor { shadowOf(activity).nextStartedActivity?.type == "text/plain" && downloads.requestCount == 1 }
        activity.row(1).getChildAt(2).performClick()
        assertEquals(server.address + "museum.wav", shadowOf(activity).nextStartedActivity.getStringExtra("file_url"))
    }
}

// The start: mvn test -Dtest=StartApp
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule
    val server = SchoolServerRule()

    /**
     * Walks the view tree depth first, printing the text of each shown TextView; other views print
     * nothing.
     */
    private fun print(view: View): Any = if (view is ViewGroup) (0 until view.childCount).map { print(view.getChildAt(it)) }
        else if (view is TextView && view.isShown) println(view.text) else Unit

    @Test
    fun start() {
        print(video(server.address + "museum.wav").tap(R.id.icPlayButton).window.decorView)
        print(thread().setup().get().loaded().apply { row(1) }.window.decorView)
    }
}

package quateza.app.schoolapp

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.app.DownloadManager.*
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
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

@RunWith(RobolectricTestRunner::class)
class MessageThreadActivityTest {
    @get:Rule
    val server = SchoolServerRule()

    private fun intent(inboxTab: Boolean = true) = Intent()
        .putExtra("base_message_key", BaseMessage(1, "Science trip", null, null, null, null, null)).putExtra("is_inbox_tab_key", inboxTab)

    // Only created: the thread can't have come yet.
    private fun created(intent: Intent = intent()) = buildActivity(MessageThreadActivity::class.java, intent).create()

    private fun open(intent: Intent = intent()) = created(intent).start().resume().visible().get()

    private val MessageThreadActivity.list get() = findViewById<RecyclerView>(R.id.messageThreadRecyclerview)
    private val MessageThreadActivity.replyButton get() = findViewById<View>(R.id.replyFloatingButton)
    private val MessageThreadActivity.topic get() = Html.toHtml(findViewById<TextView>(R.id.toolbarTextView).text as Spanned, 0)
    private val MessageThreadActivity.result get() = shadowOf(this).resultIntent.extras!!

    private fun MessageThreadActivity.loaded(size: Int) = apply {
        waitFor { list.adapter is MessageThreadAdapter && list.adapter!!.itemCount == size }
    }

    // The row at the position, its first attachment tapped if asked
    private fun MessageThreadActivity.row(position: Int, tapAttachment: Boolean = false): String {
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
        if (tapAttachment) row.getChildAt(1).performClick()
        return (row.getChildAt(0) as TextView).text.toString()
    }

    @Test
    fun listsTheThreadNewestAtTheBottomUnderItsBoldTopic() {
        val created = created()
        assertEquals(8, created.get().list.adapter!!.itemCount)
        val activity = created.start().resume().visible().get().loaded(3)
        assertTrue(activity.row(0).endsWith("Here is a clip of the museum."))
        assertTrue(activity.topic.contains("<b>Science trip</b>"))
        assertTrue(activity.replyButton.isVisible)
    }

    @Test
    fun opensFromANotificationByTheMessageIdInItsPayload() {
        val created = created(Intent().putStringArrayListExtra("notification_user_payload_key", arrayListOf("", "", "", "", "4")))
        assertFalse(created.get().replyButton.isVisible)
        val activity = created.start().resume().visible().get().loaded(1)
        assertTrue(activity.topic.contains("Exam dates") && activity.replyButton.isVisible)
    }

    @Test
    fun pullToRefreshReloadsTheInboxThreadOnly() {
        val inbox = open().loaded(3)
        val sent = open(intent(inboxTab = false)).loaded(3)
        assertFalse(sent.replyButton.isVisible)
        ApiClient.getService(inbox).replyToMessage(1, "Thanks").execute()
        for (activity in listOf(sent, inbox)) {
            getField<OnRefreshListener>(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0), "mListener").onRefresh()
        }
        inbox.loaded(4)
        assertEquals(3, sent.list.adapter!!.itemCount)
    }

    @Test
    fun keepsTheMessageAndTabOnRecreation() {
        val state = Bundle()
        buildActivity(MessageThreadActivity::class.java, intent(inboxTab = false)).setup().saveInstanceState(state)
        val parcel = Parcel.obtain().apply { writeBundle(state); setDataPosition(0) }
        val activity = buildActivity(MessageThreadActivity::class.java, Intent()).setup(parcel.readBundle(javaClass.classLoader)).get()
        assertTrue(activity.loaded(3).topic.contains("Science trip"))
        assertFalse(activity.viewModel.isInboxTab!!)
    }

    @Test
    fun aFailedLoadIsToldToTheUser() {
        server.after()
        val activity = open()
        waitFor { getTextOfLatestToast() == "The school server could not be reached" }
        activity.onBackPressed()
        assertFalse(activity.result.getBoolean("success_sent_request", true))
    }

    @Test
    fun aReplyIsSentAndShownInTheReloadedThreadAndReportedOnBack() {
        val activity = open().loaded(3)
        activity.replyButton.performClick()
        val compose = shadowOf(activity).nextStartedActivityForResult
        val composer = buildActivity(ComposeNewMessageActivity::class.java, compose.intent).setup().get()
        composer.findViewById<View>(R.id.sendButton).performClick()
        assertEquals("Write a reply first", getTextOfLatestToast())
        composer.findViewById<TextView>(R.id.editTextReply).text = "We bring lunch"
        composer.findViewById<View>(R.id.sendButton).performClick()
        waitFor { composer.isFinishing }
        shadowOf(activity).receiveResult(compose.intent, shadowOf(composer).resultCode, null)
        assertEquals(8, activity.list.adapter!!.itemCount)
        assertTrue(activity.loaded(4).row(0).endsWith("We bring lunch"))
        activity.findViewById<View>(R.id.backArrow).performClick()
        assertTrue(activity.result.getBoolean("success_sent_request") && activity.result.getBoolean("success_reply_to_message_key"))
    }

    @Test
    fun anAttachmentWaitsForTheWritePermission() {
        val activity = open().loaded(3)
        activity.row(2, tapAttachment = true)
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        for (granted in listOf(-1, 0)) activity.onRequestPermissionsResult(1, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(granted))
        assertEquals(1, shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun anAttachmentIsDownloadedAndOpened() {
        shadowOf(getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val activity = open().loaded(3)
        activity.row(2, tapAttachment = true)
        assertEquals("Downloading form.txt", getTextOfLatestToast())
        val download = shadowOf(shadowOf(activity.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals(server.url("files/form.txt"), download.uri.toString())
        download.status = STATUS_SUCCESSFUL
        activity.sendBroadcast(Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, 0L))
        waitFor { shadowOf(activity).peekNextStartedActivity()?.type == "text/plain" }
    }

    @Test
    fun aVideoAttachmentOpensTheVideoPlayer() {
        val activity = open().loaded(3)
        activity.row(0, tapAttachment = true)
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, video.component!!.className)
        assertEquals(server.url("files/museum.wav"), video.getStringExtra("file_url"))
    }
}

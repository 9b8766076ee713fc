/*
 * Shows one message conversation: the thread list comes from MessageThreadsViewModel and is drawn
 * in a bottom-anchored, reversed RecyclerView, with a shimmering skeleton until the first response
 * arrives. The screen is opened either with a BaseMessage extra or with a notification payload. In
 * the payload case, the message id drives the load and the title is filled in later from the
 * loaded list. Replying opens the compose screen, and a successful reply reloads the thread. Both
 * that reply flag and the view model's load flag are handed back to the caller on back press.
 * Download-complete broadcasts are registered in onCreate and unregistered in onDestroy, and are
 * forwarded to the view model.
 */
package quateza.app.schoolapp.ui.messageThread.view

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen
import quateza.app.schoolapp.R
import quateza.app.schoolapp.adapters.MessageThreadAdapter
import quateza.app.schoolapp.base.BaseActivity
import quateza.app.schoolapp.databinding.ActivityMessageThreadBinding
import quateza.app.schoolapp.extensions.orFalse
import quateza.app.schoolapp.network.models.base.BaseMessage
import quateza.app.schoolapp.ui.messageThread.viewModel.MessageThreadsViewModel
import quateza.app.schoolapp.ui.messages.view.composeMessage.ComposeNewMessageActivity
import quateza.app.schoolapp.utils.openFileIntent

class MessageThreadActivity : BaseActivity() {

    private var binding: ActivityMessageThreadBinding? = null

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putParcelable("base_message_key", viewModel.currentBaseMessage)
        // isInboxTab must be non-null by now; parseBaseIntentData sets it from the intent,
        // defaulting to true when the extra is absent.
        savedInstanceState.putBoolean("is_inbox_tab_key", viewModel.isInboxTab!!)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is created before super.onCreate so that getActivityBinding, which asserts
        // non-null, has a root view if the base class asks for it during its own onCreate.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_message_thread)

        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // Restored state is written after super.onCreate, so after a recreation it replaces
            // what parseBaseIntentData read from the intent.
            viewModel.currentBaseMessage = savedInstanceState.getParcelable("base_message_key")
            viewModel.isInboxTab = savedInstanceState.getBoolean("is_inbox_tab_key")
        }

        // Set up recycler view
        setupMessageThreadsRecyclerView()

        //Setup SkeletonScreen
        setupSkeleton()

        // Set observers
        setupObservers()

        viewModel.loadMessageThreads()

        // Set Listeners
        setListeners()

        // When opened from a notification, the title and reply button are set by the observer once
        // the first non-empty thread response arrives.
        if (viewModel.currentBaseMessage != null && !viewModel.fromNotification) {
            handleTitleAndReplyButtonViews()
        }

        registerAttachmentDownloadManagerReceiver()
    }

    private fun handleTitleAndReplyButtonViews() {
        binding?.toolbarTextView?.text = getMessageTopicHtmlFormat(viewModel.currentBaseMessage?.topicName)
        binding?.replyFloatingButton?.isVisible = viewModel.replyButtonEnabled()
    }

    private fun setListeners() {
        binding?.replyFloatingButton?.setOnClickListener {
            onReplyClicked()
        }
        binding?.backArrow?.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * A null or blank topic gives empty text; otherwise the topic is wrapped in bold tags, e.g.
     * "Exams" becomes "<b>Exams</b>" and is rendered in bold.
     */
    private fun getMessageTopicHtmlFormat(messageTopic: String?): CharSequence {
        return when {
            messageTopic.isNullOrBlank() -> ""
            else -> Html.fromHtml("<b>$messageTopic</b>")
        }
    }

    override fun parseBaseIntentData(intent: Intent?) {
        super.parseBaseIntentData(intent)
        val baseMessage: BaseMessage? = intent?.getParcelableExtra("base_message_key")
        viewModel.isInboxTab = intent?.getBooleanExtra("is_inbox_tab_key", true)
        // In the notification path the BaseMessage extra is ignored, so currentBaseMessage stays
        // null until the observer takes it from the loaded list.
        intent?.getStringArrayListExtra("notification_user_payload_key")?.let { notificationUserPayload ->
            viewModel.fromNotification = true
            binding?.replyFloatingButton?.isVisible = false
            // The payload entries are strings; toInt throws NumberFormatException if this entry is
            // not a whole number.
            val messageId = notificationUserPayload[MESSAGE_ID_INDEX]
            viewModel.loadMessageThreads(messageId.toInt())
        } ?: run {
            viewModel.currentBaseMessage = baseMessage
        }
    }

    private fun setupMessageThreadsRecyclerView() {
        messagesThreadRecyclerView = binding?.messageThreadRecyclerview
        // With reverseLayout and stackFromEnd both set, position 0 is drawn at the bottom and a
        // short list sits against the bottom edge.
        messagesThreadRecyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true).apply {
            stackFromEnd = true
        }
        // isInboxTab is read once here, so it has to be set before this setup runs; a null value
        // counts as false.
        messageThreadAdapter = MessageThreadAdapter(
            this,
            viewModel.isInboxTab.orFalse(),
            { attachment, position ->
                viewModel.onAttachmentClicked(attachment, position)
            },
            { attachment ->
                viewModel.onVideoClicked(attachment)
            }
        )
        messagesThreadRecyclerView?.adapter = messageThreadAdapter
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissionToWriteGranted(grantResults)) {
            // The view model keeps the attachment that was tapped, so it can be retried once write
            // permission is granted.
            viewModel.attachmentClicked?.let {
                viewModel.onAttachmentClicked(it)
            }
        }
    }

    private fun onReplyClicked() {
        val intent = Intent(this, ComposeNewMessageActivity::class.java)
        intent.putExtra("base_message_key", viewModel.currentBaseMessage)
        startActivityForResult(intent, REPLY_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REPLY_REQUEST_CODE && resultCode == RESULT_OK) {
            // Passing true shows the skeleton again while the thread reloads.
            reloadData(true)
            // This flag is returned to the caller in onBackPressed.
            viewModel.successReplyToMessage = true
        }
    }

    private fun setupObservers() {
        // If messagesThreadResponse is null, no observer is attached and the list is never filled.
        viewModel.messagesThreadResponse?.observe(this) {
            if (it != null) {
                messageThreadAdapter?.setMessageThreadList(it)
                messagesThreadSkeleton?.hide()
                // Position 0 is drawn at the bottom in the reversed layout, so this jumps to the
                // bottom of the thread.
                messagesThreadRecyclerView?.scrollToPosition(0)
                // For a list [a, b, c], c becomes the current message, and its topic supplies the
                // title.
                if (viewModel.currentBaseMessage == null && it.isNotEmpty()) {
                    // With the reversed layout the list's last element is the one drawn at the top.
                    viewModel.currentBaseMessage = it.last()
                    handleTitleAndReplyButtonViews()
                }
            }
        }

        viewModel.notifyingMessagesThread.observe(this) {
            // A signal to redraw every row, e.g. after an attachment's state changes.
            messageThreadAdapter?.notifyDataSetChanged()
        }

        viewModel.showMessageLiveEvent.observe(this) {
            Toast.makeText(this@MessageThreadActivity, it, Toast.LENGTH_LONG).show()
        }
        viewModel.navigateTo.observe(this) {
            openFileIntent(it)
        }
    }

    override fun getScreenName(): String {
        return MessageThreadActivity::class.java.simpleName
    }

    lateinit var viewModel: MessageThreadsViewModel
    private var messageThreadAdapter: MessageThreadAdapter? = null
    private var messagesThreadRecyclerView: RecyclerView? = null
    private var messagesThreadSkeleton: SkeletonScreen? = null

    override fun getBaseViewModel(): MessageThreadsViewModel {
        viewModel = ViewModelProvider(this).get(MessageThreadsViewModel::class.java)
        return viewModel
    }

    override fun getActivityBinding(): View {
        return binding!!.root
    }

    private fun setupSkeleton() {
        messagesThreadRecyclerView?.isVisible = true
        // Skeleton.bind swaps in eight placeholder rows until hide() is called in the response
        // observer.
        messagesThreadSkeleton = Skeleton.bind(messagesThreadRecyclerView)
            .adapter(messageThreadAdapter)
            .shimmer(true)
            .color(R.color.skeleton_background)
            .load(R.layout.item_home_skeleton_view)
            .count(8)
            .show()
    }

    override fun reloadData(showSkeleton: Boolean) {
        super.reloadData(showSkeleton)
        // Outside the inbox tab, a reload does nothing beyond the base class behaviour.
        if (viewModel.isInboxTab.orFalse()) {
            if (showSkeleton) {
                setupSkeleton()
            }
            viewModel.loadMessageThreads()
        }
    }

    private fun registerAttachmentDownloadManagerReceiver() {
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(attachmentDownloadManagerReceiver, intentFilter)
    }

    override fun onDestroy() {
        unregisterReceiver(attachmentDownloadManagerReceiver)
        super.onDestroy()
    }

    private val attachmentDownloadManagerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.handleMessageAttachmentReceiver(intent)
        }
    }

    override fun enablePullToRefresh(): Boolean = true

    override fun onBackPressed() {
        // The result is always RESULT_OK; successDataLoaded.value may be null if nothing has been
        // posted to it yet.
        setResult(RESULT_OK,
            Intent().also {
                it.putExtra("success_sent_request", viewModel.successDataLoaded.value)
                it.putExtra("success_reply_to_message_key", viewModel.successReplyToMessage)
            })
        finish()
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise a result coming back from the compose screen.
         */
        private const val REPLY_REQUEST_CODE = 1000
        // Position of the message id inside the notification payload
        private const val MESSAGE_ID_INDEX = 4
    }
}

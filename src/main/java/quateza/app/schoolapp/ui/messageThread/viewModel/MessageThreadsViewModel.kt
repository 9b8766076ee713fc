/*
 * State behind the message thread screen. Loads run off the main thread and post the list and a
 * success flag. An attachment tap downloads through DownloadManager once write permission is held,
 * while a video tap builds an intent to the player. The completion broadcast must be passed to
 * handleMessageAttachmentReceiver, which clears the download flag and asks to open the file.
 */
package quateza.app.schoolapp.ui.messageThread.viewModel

import android.Manifest
import android.app.Application
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import quateza.app.schoolapp.base.BaseViewModel
import quateza.app.schoolapp.extensions.orFalse
import quateza.app.schoolapp.network.models.base.Attachment
import quateza.app.schoolapp.network.models.base.BaseMessage
import quateza.app.schoolapp.ui.filesScreen.view.VideoPlayerActivity

class MessageThreadsViewModel(application: Application) : BaseViewModel(application) {
    var currentBaseMessage: BaseMessage? = null
    var isInboxTab: Boolean? = null
    var fromNotification = false
    var successReplyToMessage = false
    var attachmentClicked: Attachment? = null
    val messagesThreadResponse = MutableLiveData<List<BaseMessage>>()
    val successDataLoaded = MutableLiveData<Boolean>()
    val notifyingMessagesThread = MutableLiveData<Unit>()
    val navigateTo = MutableLiveData<Intent>()
    private val downloadManager = application.getSystemService(DownloadManager::class.java)
    /**
     * Only one download is tracked: a new enqueue replaces this id, and -1 stands until the first
     * one.
     */
    private var downloadId = -1L

    fun replyButtonEnabled() = isInboxTab.orFalse()

    fun loadMessageThreads() {
        currentBaseMessage?.let { loadMessageThreads(it.id) }
    }

    fun loadMessageThreads(id: Int) = loadThread(id) {
        // The list is posted only on success, so a failed load leaves the last list in place.
        successDataLoaded.postValue(it != null)
        it?.let(messagesThreadResponse::postValue)
    }

    fun onAttachmentClicked(attachment: Attachment, position: Int) {
        attachmentClicked = attachment
        val permission = getApplication<Application>().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Without the permission, only the attachment is kept and a request is raised; nothing is
        // downloaded yet.
        if (permission == PackageManager.PERMISSION_GRANTED) onAttachmentClicked(attachment) else requestWritePermission.value = Unit
    }

    fun onAttachmentClicked(attachment: Attachment) {
        val request = DownloadManager.Request(Uri.parse(attachment.url))
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, attachment.name)
        // Saved under the attachment's name in the public Downloads folder; this id is what
        // completion broadcasts are matched against.
        downloadId = downloadManager.enqueue(request)
        attachment.isDownloading = true
        notifyingMessagesThread.value = Unit
        showMessageLiveEvent.value = "Downloading ${attachment.name}"
    }

    fun onVideoClicked(attachment: Attachment) {
        navigateTo.value = Intent(getApplication(), VideoPlayerActivity::class.java)
            .putExtra(VideoPlayerActivity.FILE_NAME, attachment.name).putExtra(VideoPlayerActivity.FILE_URL, attachment.url)
    }

    fun handleMessageAttachmentReceiver(intent: Intent) {
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val attachment = attachmentClicked?.takeIf { id == downloadId } ?: return
        attachment.isDownloading = false
        notifyingMessagesThread.value = Unit
        // getUriForDownloadedFile gives null unless the download succeeded, and then nothing is
        // opened.
        downloadManager.getUriForDownloadedFile(id)?.let { navigateTo.value = Intent(Intent.ACTION_VIEW).setDataAndType(it, attachment.type) }
    }
}

/*
 * Shows each message of a thread as one row with a text line, plus one tappable text view per
 * attachment appended to the row. setMessageThreadList swaps the whole list and redraws every row.
 * A tap on an attachment whose type starts with video/ goes to onVideoClick; any other tap goes to
 * onAttachmentClick with the row position.
 */
package quateza.app.schoolapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quateza.app.schoolapp.R
import quateza.app.schoolapp.network.models.base.Attachment
import quateza.app.schoolapp.network.models.base.BaseMessage

class MessageThreadAdapter(
    private val context: Context,
    private val isInboxTab: Boolean,
    private val onAttachmentClick: (Attachment, Int) -> Unit,
    private val onVideoClick: (Attachment) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var messages = emptyList<BaseMessage>()

    fun setMessageThreadList(list: List<BaseMessage>) {
        messages = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message_thread, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position]
        val row = holder.itemView as ViewGroup
        // The inbox tab names the sender and the other tab names the receiver; a null name or body
        // prints as null.
        row.findViewById<TextView>(R.id.textViewMessage).text =
            "${if (isInboxTab) message.senderName else message.receiverName}: ${message.body}"
        // Recycled rows still hold the previous message's attachment views, so every child but the
        // first is dropped before the attachments are added again.
        row.removeViews(1, row.childCount - 1)
        message.attachments?.forEach { attachment ->
            row.addView(TextView(context).apply {
                text = if (attachment.isDownloading) "Downloading ${attachment.name}" else attachment.name
                setOnClickListener {
                    if (attachment.type.startsWith("video/")) onVideoClick(attachment) else onAttachmentClick(attachment, position)
                }
            })
        }
    }
}

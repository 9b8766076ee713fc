/*
 * Models parsed from server JSON by Gson; BaseMessage parcels itself as one JSON string, so it
 * crosses screens under the same rules.
 */
package quateza.app.schoolapp.network.models.base

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

data class BaseMessage(
    val id: Int,
    val topicName: String?,
    val senderName: String?,
    val receiverName: String?,
    val body: String?,
    val attachments: List<Attachment>?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object CREATOR : Parcelable.Creator<BaseMessage> {
        override fun createFromParcel(source: Parcel) = Gson().fromJson(source.readString(), BaseMessage::class.java)
        override fun newArray(size: Int) = arrayOfNulls<BaseMessage>(size)
    }
}

data class Attachment(val name: String, val type: String, val url: String) {
    /**
     * Gson skips transient fields, so a parceled or parsed attachment always comes back with this
     * false.
     */
    @Transient var isDownloading = false
}

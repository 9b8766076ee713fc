/*
 * Fetches a message thread from the school server as a JSON array and parses it with Gson; a given
 * reply is posted first.
 */
package quateza.app.schoolapp.network

import android.content.Context
import com.google.gson.Gson
import quateza.app.schoolapp.R
import quateza.app.schoolapp.network.models.base.BaseMessage
import java.net.URL
import java.net.URLEncoder

object ApiClient {
    // Newest first, after the reply if one is given
    fun getMessageThread(context: Context, id: Int, reply: String? = null): List<BaseMessage> {
        // The URL resource must end with a slash; a reply goes to messages/id/reply, otherwise the
        // request goes to messages/id/thread.
        val connection = URL(context.getString(R.string.school_server_url) + "messages/$id/" + (reply?.let { "reply" } ?: "thread")).openConnection()
        reply?.let { connection.apply { doOutput = true }.getOutputStream().write("body=${URLEncoder.encode(it, "UTF-8")}".toByteArray()) }
        return Gson().fromJson(connection.getInputStream().reader(), Array<BaseMessage>::class.java).toList()
    }
}

package quateza.app.schoolapp

import android.net.Uri
import android.os.Looper
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import java.net.Socket
import java.time.Duration

/** The stub school server of stubs/, at the address of the app's setting, for the time of a test. */
class SchoolServerRule : ExternalResource() {
    private val address by lazy { getApplication().getString(R.string.school_server_url) }
    private var server: Process? = null

    fun url(path: String) = address + path

    override fun before() {
        val port = "${Uri.parse(address).port}"
        server = ProcessBuilder("python3", "stubs/school_server.py", "stubs/messages.json", "stubs/files", port).inheritIO().start()
        waitFor { runCatching { Socket(Uri.parse(address).host, port.toInt()).close() }.isSuccess }
    }

    public override fun after() {
        server?.destroy()
        server?.waitFor()
    }
}

/** Runs the main looper, moving its clock on, until the condition holds; the server and player threads get real time. */
fun waitFor(condition: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("Condition not met in time")
}

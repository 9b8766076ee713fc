/*
 * Base screen and view model shared by activities. On create, a write-permission request from the
 * view model opens the system dialog with request code 1, and intent extras are parsed. When
 * pull-to-refresh is on, the screen's root view is moved into a SwipeRefreshLayout, which becomes
 * the content view. loadThread fetches a thread on a new thread and posts a message to the user
 * when the fetch fails.
 */
package quateza.app.schoolapp.base

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.concurrent.thread
import quateza.app.schoolapp.network.ApiClient
import quateza.app.schoolapp.network.models.base.BaseMessage

abstract class BaseActivity : AppCompatActivity() {
    abstract fun getBaseViewModel(): BaseViewModel
    abstract fun getActivityBinding(): View
    abstract fun getScreenName(): String
    open fun getScreenNamesInfo(): List<String>? = null
    open fun parseBaseIntentData(intent: Intent?) {}
    open fun reloadData(showSkeleton: Boolean) {}
    open fun enablePullToRefresh() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getBaseViewModel().requestWritePermission.observe(this) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
        parseBaseIntentData(intent)
        if (enablePullToRefresh()) setContentView(SwipeRefreshLayout(this).apply {
            // root must already have a parent here, since that parent is cast to ViewGroup to
            // detach it.
            val root = getActivityBinding()
            (root.parent as ViewGroup).removeView(root)
            addView(root)
            setOnRefreshListener {
                // The spinner is stopped at once, and the reload runs without a skeleton.
                isRefreshing = false
                reloadData(false)
            }
        })
    }

    /**
     * Only the first result counts; an empty array gives false.
     */
    fun permissionToWriteGranted(grantResults: IntArray) = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
}

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val requestWritePermission = MutableLiveData<Unit>()
    val showMessageLiveEvent = MutableLiveData<String>()

    // Runs on another thread; null once the failure is told
    fun loadThread(id: Int, reply: String? = null, onResult: (List<BaseMessage>?) -> Unit) = thread {
        // Any exception from the request is caught here and becomes null.
        val thread = runCatching { ApiClient.getMessageThread(getApplication(), id, reply) }.getOrNull()
        if (thread == null) showMessageLiveEvent.postValue("The school server could not be reached")
        onResult(thread)
    }
}

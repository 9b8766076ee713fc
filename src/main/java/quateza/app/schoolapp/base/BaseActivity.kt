package quateza.app.schoolapp.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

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
        if (enablePullToRefresh()) {
            val root = getActivityBinding()
            val parent = root.parent as ViewGroup
            parent.removeView(root)
            parent.addView(SwipeRefreshLayout(this).apply {
                addView(root)
                setOnRefreshListener {
                    isRefreshing = false
                    reloadData(false)
                }
            })
        }
    }

    fun permissionToWriteGranted(grantResults: IntArray) = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
}

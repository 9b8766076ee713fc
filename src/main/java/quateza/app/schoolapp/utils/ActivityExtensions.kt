package quateza.app.schoolapp.utils

import android.app.Activity
import android.content.Intent

fun Activity.getRootView() = window.decorView

// The viewer of a downloaded file may read it.
fun Activity.openFileIntent(intent: Intent) = startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))

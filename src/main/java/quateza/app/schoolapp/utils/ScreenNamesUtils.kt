package quateza.app.schoolapp.utils

import android.content.Context
import com.google.gson.Gson
import quateza.app.schoolapp.R

class ScreenNamesUtils(val screens: Map<String, List<String>>) {
    companion object {
        fun getInstance(context: Context): ScreenNamesUtils? =
            Gson().fromJson(context.resources.openRawResource(R.raw.screen_names).reader(), ScreenNamesUtils::class.java)
    }
}

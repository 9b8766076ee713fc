/*
 * Tells the data binding library which binding class to build for a layout id: only
 * activity_message_thread gets one, from its single root view; every other lookup gives null or
 * zero.
 */
package androidx.databinding

import android.view.View
import quateza.app.schoolapp.R
import quateza.app.schoolapp.databinding.ActivityMessageThreadBinding

// Written by hand: no binding compiler here
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int) =
        if (layoutId == R.layout.activity_message_thread) ActivityMessageThreadBinding(view) else null

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int) = null
    override fun getLayoutId(tag: String?) = 0
    override fun convertBrIdToString(localId: Int) = null
}

interface DataBindingComponent

package quateza.app.schoolapp.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import retrofit2.Call
import kotlin.concurrent.thread

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val requestWritePermission = LiveEvent<Unit>()
    val showMessageLiveEvent = LiveEvent<String>()

    // Hands on the answer from another thread, or null once the failure is told
    fun <T> Call<T>.enqueueCall(onResult: (T?) -> Unit) = thread {
        val answer = runCatching { execute().body() }.getOrNull()
        if (answer == null) showMessageLiveEvent.postValue("The school server could not be reached")
        onResult(answer)
    }
}

// Hands each value on once, so that a recreated screen doesn't act on it again
class LiveEvent<T> : MutableLiveData<T>() {
    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) = super.observe(owner) {
        if (pending) observer.onChanged(it)
        pending = false
    }

    override fun setValue(value: T?) {
        pending = true
        super.setValue(value)
    }
}

package quateza.app.schoolapp.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import quateza.app.schoolapp.network.ApiClient
import quateza.app.schoolapp.network.models.base.BaseMessage
import kotlin.concurrent.thread

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val requestWritePermission = LiveEvent<Unit>()
    val showMessageLiveEvent = LiveEvent<String>()

    // Asks the school server on another thread; hands on the thread, or null once the failure is told
    fun loadThread(id: Int, reply: String? = null, onResult: (List<BaseMessage>?) -> Unit) = thread {
        val thread = runCatching { ApiClient.getMessageThread(getApplication(), id, reply) }.getOrNull()
        if (thread == null) showMessageLiveEvent.postValue("The school server could not be reached")
        onResult(thread)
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

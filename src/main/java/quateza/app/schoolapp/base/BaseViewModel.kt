package quateza.app.schoolapp.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val requestWritePermission = LiveEvent<Unit>()
    val showMessageLiveEvent = LiveEvent<String>()

    // Hands on the answer, or null once the failure is told to the user
    fun <T> Call<T>.enqueueCall(onResult: (T?) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = response.body()?.let(onResult) ?: onFailure(call, Exception())

        override fun onFailure(call: Call<T>, t: Throwable) {
            showMessageLiveEvent.postValue("The school server could not be reached")
            onResult(null)
        }
    })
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

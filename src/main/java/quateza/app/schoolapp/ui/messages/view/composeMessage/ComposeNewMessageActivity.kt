package quateza.app.schoolapp.ui.messages.view.composeMessage

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import quateza.app.schoolapp.base.BaseActivity
import quateza.app.schoolapp.base.BaseViewModel
import quateza.app.schoolapp.base.LiveEvent
import quateza.app.schoolapp.network.ApiClient
import quateza.app.schoolapp.network.models.base.BaseMessage

class ComposeNewMessageActivity : BaseActivity() {
    private lateinit var viewModel: ComposeNewMessageViewModel
    private val reply by lazy { EditText(this).apply { hint = "Your reply" } }
    private val root by lazy { LinearLayout(this).apply { orientation = LinearLayout.VERTICAL } }

    override fun getBaseViewModel() = ViewModelProvider(this).get(ComposeNewMessageViewModel::class.java).also { viewModel = it }
    override fun getActivityBinding() = root
    override fun getScreenName(): String = ComposeNewMessageActivity::class.java.simpleName

    override fun parseBaseIntentData(intent: Intent?) {
        viewModel.baseMessage = intent?.getParcelableExtra("base_message_key")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root.addView(reply)
        root.addView(Button(this).apply {
            text = "Send"
            setOnClickListener { viewModel.sendReply(reply.text.toString()) }
        })
        setContentView(root)
        viewModel.showMessageLiveEvent.observe(this) { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
        viewModel.replySent.observe(this) {
            setResult(RESULT_OK)
            finish()
        }
    }
}

class ComposeNewMessageViewModel(application: Application) : BaseViewModel(application) {
    var baseMessage: BaseMessage? = null
    val replySent = LiveEvent<Any>()

    fun sendReply(body: String) {
        if (body.isBlank()) showMessageLiveEvent.value = "Write a reply first"
        else ApiClient.getService(getApplication()).replyToMessage(baseMessage!!.id, body).enqueueCall { it?.let(replySent::postValue) }
    }
}

package quateza.app.schoolapp.ui.messages.view.composeMessage

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import quateza.app.schoolapp.base.BaseActivity
import quateza.app.schoolapp.base.BaseViewModel
import quateza.app.schoolapp.base.LiveEvent
import quateza.app.schoolapp.databinding.ActivityComposeNewMessageBinding
import quateza.app.schoolapp.network.ApiClient
import quateza.app.schoolapp.network.models.base.BaseMessage

class ComposeNewMessageActivity : BaseActivity() {
    private lateinit var viewModel: ComposeNewMessageViewModel
    private val binding by lazy { ActivityComposeNewMessageBinding.inflate(layoutInflater) }

    override fun getBaseViewModel() = ViewModelProvider(this).get(ComposeNewMessageViewModel::class.java).also { viewModel = it }
    override fun getActivityBinding() = binding.root
    override fun getScreenName(): String = ComposeNewMessageActivity::class.java.simpleName

    override fun parseBaseIntentData(intent: Intent?) {
        viewModel.baseMessage = intent?.getParcelableExtra("base_message_key")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.sendButton.setOnClickListener { viewModel.sendReply(binding.editTextReply.text.toString()) }
        viewModel.showMessageLiveEvent.observe(this) { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
        viewModel.replySent.observe(this) {
            setResult(RESULT_OK)
            finish()
        }
    }
}

class ComposeNewMessageViewModel(application: Application) : BaseViewModel(application) {
    var baseMessage: BaseMessage? = null
    val replySent = LiveEvent<List<BaseMessage>>()

    fun sendReply(body: String) {
        if (body.isBlank()) showMessageLiveEvent.value = "Write a reply first"
        else ApiClient.getService(getApplication()).replyToMessage(baseMessage!!.id, body).enqueueCall { it?.let(replySent::postValue) }
    }
}

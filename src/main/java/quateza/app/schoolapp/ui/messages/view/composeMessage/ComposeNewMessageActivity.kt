/*
 * Reply screen built in code, with a text field above a Send button. Send posts the text as a
 * reply to the message in the base_message_key extra through the shared thread loader. On any
 * non-null result the screen finishes with RESULT_OK; a blank reply or a failed load is told to
 * the user as a toast.
 */
package quateza.app.schoolapp.ui.messages.view.composeMessage

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import quateza.app.schoolapp.base.BaseActivity
import quateza.app.schoolapp.base.BaseViewModel
import quateza.app.schoolapp.network.models.base.BaseMessage

class ComposeNewMessageActivity : BaseActivity() {
    private val viewModel by lazy { ViewModelProvider(this).get(BaseViewModel::class.java) }
    private val root by lazy { LinearLayout(this).apply { orientation = LinearLayout.VERTICAL } }

    override fun getBaseViewModel() = viewModel
    override fun getActivityBinding() = root
    override fun getScreenName(): String = ComposeNewMessageActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val reply = EditText(this).apply { hint = "Your reply" }
        root.addView(reply)
        root.addView(Button(this).apply {
            text = "Send"
            setOnClickListener {
                if (reply.text.isBlank()) viewModel.showMessageLiveEvent.value = "Write a reply first"
                else viewModel.loadThread(intent.getParcelableExtra<BaseMessage>("base_message_key")!!.id, reply.text.toString()) {
                    // onResult runs on the loader's worker thread, so finishing is moved to the
                    // main thread; on failure the screen stays open.
                    if (it != null) runOnUiThread {
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
        })
        setContentView(root)
        viewModel.showMessageLiveEvent.observe(this) { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
    }
}

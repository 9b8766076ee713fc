package quateza.app.schoolapp.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import quateza.app.schoolapp.R

class ActivityMessageThreadBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    val toolbarTextView: TextView = root.findViewById(R.id.toolbarTextView)
    val replyFloatingButton: View = root.findViewById(R.id.replyFloatingButton)
    val backArrow: View = root.findViewById(R.id.backArrow)
    val messageThreadRecyclerview: RecyclerView = root.findViewById(R.id.messageThreadRecyclerview)

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}

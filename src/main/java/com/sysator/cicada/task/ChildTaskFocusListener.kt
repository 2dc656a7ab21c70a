/*
 * Adds a child task when the inline input loses focus. The hint is cleared while the field has
 * focus and restored on blur. A non-blank trimmed name goes to the presenter.
 */
package com.sysator.cicada.task

import android.view.View
import android.widget.EditText
import com.sysator.cicada.R

internal class ChildTaskFocusListener(private val input: EditText,
                             private val adapter: TaskDetailAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        input.hint = if (hasFocus) "" else adapter.mContext.getString(R.string.footer_one_task_detail_add_child_task)
        if (!hasFocus) {
            val v = view as EditText
            val name = v.text.toString().trim { it <= ' ' }
            if (name.isNotEmpty()) {
                adapter.presenter.onAddChildTask(name)
                // Emptying the field keeps the same name from being added again on the next blur.
                v.setText(null)
            }
        }
    }
}

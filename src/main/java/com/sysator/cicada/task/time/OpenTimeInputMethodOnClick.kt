/*
 * Click handler that opens the soft keyboard for the clicked view and moves the cursor in the
 * holder's editTime field to the end of its text.
 */
package com.sysator.cicada.task.time

import android.view.View
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.openInputMethod

class OpenTimeInputMethodOnClick(private val _holder: CacheViewHolder) : (View) -> Unit {
    override fun invoke(it: View) {
        it.openInputMethod()
        _holder.containerView.findViewById<EditText>(R.id.editTime).apply {
            setSelection(_holder.containerView.findViewById<EditText>(R.id.editTime).text.length)
        }
    }

}

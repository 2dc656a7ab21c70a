/*
 * Click handler that hides the clicked view, shows the holder's editTime field in its place and
 * opens the input method on that field.
 */
package com.sysator.cicada.task.time

import android.view.View
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.openInputMethod

class ShowTimeInputOnClick(private val _holder: CacheViewHolder) : (View) -> Unit {

    override fun invoke(it: View) {
        it.visibility = View.GONE
        _holder.containerView.findViewById<EditText>(R.id.editTime).apply {
            visibility = View.VISIBLE
            openInputMethod(true)
        }
    }
}

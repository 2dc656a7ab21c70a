/*
 * Focus listener for a row's time field. When the field loses focus, it stores the typed text in
 * the row's bean and writes the bean back to the adapter. The write-back is skipped while the
 * RecyclerView is animating or computing layout. When the field gains focus, it strips "(h)" and
 * surrounding spaces so only the number is edited.
 */
package com.sysator.cicada.task.time

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R

class TimeInputFocusChangeListener(private val _holder: CacheViewHolder, private val _adapter: TimeActivityAdapter, private val _parent: ViewGroup) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val bean = _adapter[_holder.adapterPosition]
        if (!hasFocus) {
            _holder.containerView.findViewById<EditText>(R.id.editTime).apply data@{
                // The bean is updated even when the write-back below is skipped.
                bean.taskTime = text.toString()
                // Writing back while the list is animating or laying out is not allowed
                if ((_parent as RecyclerView).isAnimating
                        || _parent.isComputingLayout) return@data
                _adapter[_holder.adapterPosition] = bean
            }
        } else {
            _holder.containerView.findViewById<EditText>(R.id.editTime).setText(_holder.containerView.findViewById<EditText>(R.id.editTime).text.toString().replace("(h)", "").trim())
        }
    }
}

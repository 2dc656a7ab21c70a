/*
 * Saves an edited sub-task title when its EditText loses focus. It finds the sub-task through the
 * holder's position in section 0, trims the text at both ends, and passes the id and trimmed title
 * to the presenter.
 */
package com.sysator.cicada.task

import android.view.View
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.bean.ChildTaskBean

class ChildTaskTitleFocusListener(private val holder: CacheViewHolder,
                                  private val adapter: TaskDetailAdapter) : View.OnFocusChangeListener{
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Gaining focus does nothing, and only leaving the field commits the title.
        if (!hasFocus) {
            val childPosition = adapter.getChildPositionForPosition(0, holder.adapterPosition)
            (if (childPosition in 0 until adapter.taskDetailBean.checkInfo.size)
                childPosition
            else
                null)?.let {
                val text = (v as EditText).text.toString()
                var start = 0
                var end = text.length - 1

                // strip leading and trailing whitespace/control characters
                var subStart = true
                while (start <= end) {
                    val index = if (subStart) start else end
                    val charText = text[index]
                    if (subStart) {
                        // Any char at or below the space character counts as whitespace, including
                        // tabs, newlines and control codes. For example, "  ab\n" ends with start
                        // 2 and end 3, which gives "ab".
                        if (charText <= ' ')
                            start++
                        else
                            subStart = false
                    } else {
                        if (charText <= ' ')
                            end--
                        else
                            break
                    }
                }
                // For empty or all-whitespace text, start ends one past end, so subSequence(start,
                // start) gives an empty title.
                val result = text.subSequence(start, end + 1).toString()
                // A null id is sent as an empty string rather than skipped.
                adapter.presenter.onChildTaskUpdate((adapter.taskDetailBean.checkInfo[it] as ChildTaskBean).id ?: "", result)
            }
        }
    }
}

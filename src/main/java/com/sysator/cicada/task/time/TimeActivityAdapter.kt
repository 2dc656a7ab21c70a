/*
 * Each row shows a member's avatar, name and hours as read-only text, with a hidden edit field
 * behind it. Tapping the text swaps in the field and opens the keyboard. The field's focus
 * listener writes the typed hours back into the row's bean. An observer registered at construction
 * then recomputes the activity's total whenever rows change.
 */
package com.sysator.cicada.task.time

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

/** The rows of TimeActivity: one member with the hours spent on the task, edited in place. */
class TimeActivityAdapter(val _activity: TimeActivity) : AutoRefreshAdapter<CacheViewHolder, TaskTimeBean>() {

    init {
        // Registered in init so the total follows every data change from the first.
        registerAdapterDataObserver(TotalHoursObserver(this))
    }

    /**
     * Listeners are attached once per holder, not on bind; they find the row later through the
     * holder's position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder =
        CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_task_time, parent, false)).also { holder ->
            holder.containerView.findViewById<EditText>(R.id.editTime).apply {
                singleClick(this, OpenTimeInputMethodOnClick(holder))
                onFocusChangeListener = TimeInputFocusChangeListener(holder, this@TimeActivityAdapter, parent)
            }
            singleClick(holder.containerView.findViewById<View>(R.id.txtTime), ShowTimeInputOnClick(holder))
        }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = get(position)
        loadAvatar(holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar), bean.getMember())
        holder.containerView.findViewById<TextView>(R.id.txtName).text = bean.userName
        // Each bind puts the row back in display mode, with the text visible and the field hidden
        // but filled with the raw hours.
        holder.containerView.findViewById<TextView>(R.id.txtTime).apply {
            text = "${bean.taskTime} (h)"
            visibility = View.VISIBLE
        }
        holder.containerView.findViewById<EditText>(R.id.editTime).apply {
            setText(bean.taskTime)
            visibility = View.GONE
        }
    }
}

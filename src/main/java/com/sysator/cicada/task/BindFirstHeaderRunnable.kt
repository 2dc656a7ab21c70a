/*
 * Keeps the description's expand or collapse toggle in step with the text's current line limit. It
 * reads maxLines of txtDescriptionValue in the holder's view and sets the label and icon from it.
 */
package com.sysator.cicada.task

import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView

class BindFirstHeaderRunnable(private val iconView: IconFontTextView,
                              private val holder: CacheViewHolder,
                              private val adapter: TaskDetailAdapter
) : Runnable {
    override fun run() {
        // A maxLines of exactly 5 means the text is collapsed, so the label reads "展开 ". Any other
        // value, such as an unlimited limit after expanding, gives "收起 ".
        iconView.text = if (holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines == 5)"展开 " else "收起 "
        // The same maxLines test picks the icon: dropdown when collapsed, drag-up otherwise.
        iconView.setIcon(3, 8, adapter.mContext.getString(if (holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines == 5)
            R.string.icon_title_dropdown
        else
            R.string.icon_title_drag_up))
    }
}

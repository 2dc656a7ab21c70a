/*
 * Toggles the task description between a five-line preview and full height, then updates the
 * icon's label and glyph to match. Each step looks up txtDescriptionValue again from the holder's
 * container view.
 */
package com.sysator.cicada.task

import android.view.View
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView

internal class ToggleDescriptionClickAction(private val icon: IconFontTextView, private val holder: CacheViewHolder, private val adapter: TaskDetailAdapter) : (View) -> Unit {
    override fun invoke(it: View) {
        // This flips maxLines: 5 becomes Int.MAX_VALUE, and any other value becomes 5. A first
        // click on a view whose limit is not 5 therefore collapses it.
        holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines = if (holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines == 5) Int.MAX_VALUE else 5

        // The label reads the new maxLines. After collapsing to 5 it offers to expand, and after
        // expanding it offers to collapse.
        icon.text = if (holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines == 5) "展开 " else "收起 "

        icon.setIcon(3, 8, adapter.mContext.getString(if (holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines == 5) R.string.icon_title_dropdown else R.string.icon_title_drag_up))
        // The list scrolls back to position 0 only after a collapse.
        if (holder.containerView.findViewById<TextView>(R.id.txtDescriptionValue).maxLines == 5) {
            adapter.recyclerView.scrollToPosition(0)
        }
    }
}

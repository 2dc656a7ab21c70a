/*
 * Shows the expand or collapse icon only when the description text overflows its limit. The check
 * runs before every draw, once layout has produced line counts.
 */
package com.sysator.cicada.task

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView

class OpenCloseVisibilityPreDrawListener(private val textView: TextView,
                                         private val holder: CacheViewHolder) : ViewTreeObserver.OnPreDrawListener{
    override fun onPreDraw(): Boolean {
        // Hidden when there are at most 5 lines and the last line is not ellipsized, or when there
        // are no lines. For example, 7 lines, or 5 lines with a truncated last line, shows the
        // icon.
        holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrClose).visibility = if (textView.lineCount <= 5 && (textView.lineCount <= 0 || textView.layout.getEllipsisCount(textView.lineCount - 1) <= 0)) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Returning true lets the current frame draw.
        return true
    }
}

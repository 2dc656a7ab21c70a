/*
 * Handles a long press on a comment row. It finds the comment behind the holder and, if the
 * comment has text, shows the copy action sheet anchored to the pressed view.
 */
package com.sysator.cicada.task

import android.view.View
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.bean.TaskCommentBean

internal class CopyCommentLongClickListener(private val holder: CacheViewHolder, private val adapter: TaskDetailAdapter) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        val position = adapter.getChildPositionForPosition(2, holder.adapterPosition)
        val bean = adapter.commentHelper[position] as TaskCommentBean
        val content = bean.content
        // Returning false for a null or empty body leaves the long press unconsumed.
        if (content.isNullOrEmpty()) {
            return false
        } else {
            adapter.showCopyCommentActionSheet(content, view)
            return true
        }
    }
}

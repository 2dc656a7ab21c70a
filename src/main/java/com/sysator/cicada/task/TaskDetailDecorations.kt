/*
 * Two RecyclerView decorations for the task detail list. One draws a divider under a row only when
 * that row and the next visible row are both TYPE_ITEM_TWO. The other adds offsets around view
 * type 10. Both decide only from view types and keep no state besides one reused Paint.
 */
package com.sysator.cicada.task

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.utils.WindowUtils

/** A 1px line between two attachment rows of the task detail list. */
internal class OptionsDividerItemDecoration : RecyclerView.ItemDecoration() {
    private val paint = Paint()

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The color is read on each draw from the parent's context.
        paint.color = ContextCompat.getColor(parent.context, R.color.colorWindowBackground)
        // The loop stops one short because each row is compared with the next child, so the last
        // visible row never gets a line.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            if (parent.getChildViewHolder(child).itemViewType == TaskDetailAdapter.TYPE_ITEM_TWO &&
                parent.getChildViewHolder(parent.getChildAt(i + 1)).itemViewType == TaskDetailAdapter.TYPE_ITEM_TWO) {
                // The line covers the child's bottom pixel and starts 16dp in from its left edge.
                c.drawRect(child.left + WindowUtils.dip2Px(16f).toFloat(), child.bottom - 1f, child.right.toFloat(), child.bottom.toFloat(), paint)
            }
        }
    }
}

/** Indents the file rows of a comment (view type 10) under the comment text and spaces them. */
internal class CommentOptionFileDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildViewHolder(view).itemViewType == 10) {
            // 56dp left, 16dp right and 8dp bottom, with no top offset; other types leave outRect
            // as passed.
            outRect.set(WindowUtils.dip2Px(56f), 0, WindowUtils.dip2Px(16f), WindowUtils.dip2Px(8f))
        }
    }
}

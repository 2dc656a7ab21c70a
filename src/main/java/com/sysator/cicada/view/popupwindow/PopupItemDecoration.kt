/*
 * Draws a one-pixel strip below every RecyclerView item except the last. getItemOffsets reserves
 * that strip and onDraw fills it with the window background colour. Both draw steps reuse the
 * shared bound rect and paint, so no objects are allocated per frame.
 */
package com.sysator.cicada.view.popupwindow

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import com.sysator.cicada.R

/**
 * 每个item中竖向穿插一条底部分割线
 */
class PopupItemDecoration : RecyclerView.ItemDecoration() {
    val bound = Rect()
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        // totalCount is the last index, so with 3 items it is 2. Positions 0 and 1 get the offset;
        // position 2, or -1 while a view has no layout position, gets none.
        val totalCount = if (parent.adapter == null || parent.adapter?.itemCount == 0) 0 else parent.adapter!!.itemCount - 1
        if (position < 0 || totalCount <= position) return
        outRect.set(0, 0, 0, 1)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        paint.color = ContextCompat.getColor(parent.context, R.color.colorWindowBackground)
        parent.children.forEach {
            parent.getDecoratedBoundsWithMargins(it, bound)
            // Raising top to the child's bottom leaves only the reserved strip. The last child has
            // no offset, so its rect has no height.
            bound.top = it.bottom
            c.drawRect(bound, paint)
        }
    }
}

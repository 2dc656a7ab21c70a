/*
 * Draws a RecyclerView divider. getItemOffsets makes room after each item except the last, and
 * onDraw paints the drawable in that gap for each visible child. Both use the same size and the
 * same isLast check, so the painted area matches the room that was made.
 */
package com.sysator.cicada.base.adapter

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [drawable] as the divider after every item but the last: below it in a vertical list, to
 * its right when [orientation] is RecyclerView.HORIZONTAL.
 */
open class DrawableItemDecoration @JvmOverloads constructor(
    private val drawable: Drawable,
    private val orientation: Int = RecyclerView.VERTICAL
) : RecyclerView.ItemDecoration() {
    private val horizontal get() = orientation == RecyclerView.HORIZONTAL
    /**
     * A drawable with no intrinsic size, such as a ColorDrawable whose intrinsic height is -1,
     * gives a size of 1, so the divider is 1 px thick.
     */
    private val size get() = (if (horizontal) drawable.intrinsicWidth else drawable.intrinsicHeight).coerceAtLeast(1)

    private fun isLast(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // With 5 items, position 4 is the last one. NO_POSITION, for a child that is being removed
        // or is not yet bound, is also treated as last, so that child gets no divider.
        return position == RecyclerView.NO_POSITION || position == (parent.adapter?.itemCount ?: 0) - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isLast(view, parent)) return
        if (horizontal) outRect.right = size else outRect.bottom = size
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (horizontal) {
                // translationX is added so the divider follows an item that is animating or being
                // dragged.
                val left = child.right + params.rightMargin + child.translationX.toInt()
                drawable.setBounds(left, child.top, left + size, child.bottom)
            } else {
                val top = child.bottom + params.bottomMargin + child.translationY.toInt()
                drawable.setBounds(child.left, top, child.right, top + size)
            }
            drawable.draw(c)
        }
    }
}

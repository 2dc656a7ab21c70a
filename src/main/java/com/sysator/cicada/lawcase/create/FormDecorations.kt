/*
 * Grid decorations for project forms, which split items into full-width rows and cells that share
 * a row. isFullRow sorts each child by comparing its span size with the span count.
 * FullRowDecoration pads full rows at start and end. CellDecoration sizes and spaces only the
 * shared-row cells through GridLayoutItemDecoration. GroupGridItemDecoration keeps the base
 * spacing and adds extra top space to full rows.
 */
package com.sysator.cicada.lawcase.create

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.itemdecoration.GridLayoutItemDecoration

/**
 * Returns true when the layout is not a GridLayoutManager, and null when the view has no adapter
 * position. Otherwise it returns whether the item's span fills the row: with spanCount 5, span 5
 * is full and span 1 is not.
 */
private fun RecyclerView.isFullRow(view: View): Boolean? {
    val manager = layoutManager as? GridLayoutManager ?: return true
    val position = getChildAdapterPosition(view)
    if (position == RecyclerView.NO_POSITION) return null
    return manager.spanSizeLookup.getSpanSize(position) >= manager.spanCount
}

/** Start/end space for the rows that fill the whole width of a project form grid. */
open class FullRowDecoration : GridLayoutItemDecoration() {
    open fun showHeaderUI() = true

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A null result counts as not full, so a view without a position gets no offset here.
        if (showHeaderUI() && parent.isFullRow(view) == true) outRect.set(startAndEndDecoration, 0, startAndEndDecoration, 0)
    }
}

/** Spacing of the cells sharing a row (member avatars); full-width rows are left to [FullRowDecoration]. */
open class CellDecoration : GridLayoutItemDecoration() {
    var spanSize = 5
        @JvmName("spanSizeValue") set

    fun setSpanSize(size: Int) {
        spanSize = size
    }

    open fun getCellHeight() = RecyclerView.LayoutParams.WRAP_CONTENT

    open fun getCellGravity() = Gravity.CENTER_HORIZONTAL

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Returns on both true and null, so sizing and spacing apply only to views known to share
        // a row.
        if (parent.isFullRow(view) != false) return
        view.layoutParams.height = getCellHeight()
        (view as? LinearLayout)?.gravity = getCellGravity()
        super.getItemOffsets(outRect, view, parent, state)
    }
}

/** The chip grid of ScopeAndRoleActivity; full-width title rows get extra space above. */
class GroupGridItemDecoration : GridLayoutItemDecoration() {
    private var fullItemExtra = 0

    fun setFullItemExtraDecoration(px: Int) {
        fullItemExtra = px
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Runs after super, so the extra is added to the base top spacing instead of being
        // overwritten by it.
        if (parent.isFullRow(view) == true) outRect.top += fullItemExtra
    }
}

/*
 * Two grid decorations share spanSizeOf, which gets an item's span width from the
 * GridLayoutManager's span size lookup. CustomerDecoration pads rows that fill the whole span
 * count with startAndEndDecoration on both sides. CustomerGridDecoration hands spacing to
 * GridLayoutItemDecoration only for items narrower than its own span size.
 */
package com.sysator.cicada.tools.customer.edit

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.itemdecoration.GridLayoutItemDecoration

/** Side margins for the rows that fill the whole width of the customer form grid. */
class CustomerDecoration : GridLayoutItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With spanCount 4, a row spanning 4 gets side padding and an item spanning 1 keeps zero
        // offsets. Without a GridLayoutManager both sides are 1, so every item is padded.
        if (spanSizeOf(view, parent) >= ((parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1)) {
            outRect.set(startAndEndDecoration, 0, startAndEndDecoration, 0)
        }
    }
}

/** Spacing for the member avatars, the items narrower than [setSpanSize] columns. */
class CustomerGridDecoration : GridLayoutItemDecoration() {
    private var spanSize = 1

    fun setSpanSize(spanSize: Int) {
        this.spanSize = spanSize
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (spanSizeOf(view, parent) < spanSize) super.getItemOffsets(outRect, view, parent, state)
    }
}

private fun spanSizeOf(view: View, parent: RecyclerView): Int {
    val position = parent.getChildAdapterPosition(view)
    val manager = parent.layoutManager as? GridLayoutManager ?: return 1
    // A view with no adapter position counts as full width.
    return if (position == RecyclerView.NO_POSITION) manager.spanCount else manager.spanSizeLookup.getSpanSize(position)
}

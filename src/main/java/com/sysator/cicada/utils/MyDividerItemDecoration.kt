/*
 * A list divider that skips the last item's offset. The last item is found by comparing its
 * adapter position with state.itemCount - 1, so the row at the end of the list gets an empty
 * offset rectangle.
 */
package com.sysator.cicada.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * A [DividerItemDecoration] that leaves no divider after the last item.
 */
class MyDividerItemDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation) {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.setEmpty()
        } else {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }
}

/*
 * Gives each row with the item_location_list view type 1px of bottom space and paints that strip
 * in the given color; other view types get neither.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R

/**
 * Draws a 1px divider in the given color under each non-hot city row.
 */
class CityRowDividerDecoration(color: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    private fun isCityRow(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // A position of -1, meaning no adapter position, is skipped.
        return position >= 0 && parent.adapter?.getItemViewType(position) == R.layout.item_location_list
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isCityRow(parent, view)) outRect.bottom = 1
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Fills the 1px gap reserved by getItemOffsets, from child.bottom to child.bottom + 1.
            if (isCityRow(parent, child)) c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), child.bottom + 1f, paint)
        }
    }
}

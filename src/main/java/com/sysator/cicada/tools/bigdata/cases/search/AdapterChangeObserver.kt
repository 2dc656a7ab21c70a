/*
 * Re-notifies the adapter as a content-free change for every row from an insertion, removal or
 * move onward, passing AbsAdapterWrapper.CHANGE_NONE_CONTENT as the payload. This lets rows whose
 * position shifted rebind without their content being treated as changed.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper

class AdapterChangeObserver(private val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): RecyclerView.AdapterDataObserver() {
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        // The range starts at the last inserted row and runs to the end. For example, inserting 2
        // rows at 3 when the adapter now holds 10 gives start 4 and count 6, which is rows 4 to 9.
        adapter.notifyItemRangeChanged(positionStart + itemCount - 1, adapter.itemCount - (positionStart + itemCount - 1), AbsAdapterWrapper.CHANGE_NONE_CONTENT)
    }

    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        // The range starts at the lower of the two positions and spans every row up to the higher one.
        adapter.notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + itemCount, AbsAdapterWrapper.CHANGE_NONE_CONTENT)
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        // For example, removing rows from position 3 when 8 remain marks rows 3 to 7.
        adapter.notifyItemRangeChanged(positionStart, adapter.itemCount - positionStart, AbsAdapterWrapper.CHANGE_NONE_CONTENT)
    }
}

/*
 * Handles a click on an item in the bottom share popup by running the window's dismiss animator
 * with a callback that dismisses the popup and notifies the dismiss listener. The callback then
 * passes the clicked position to the item-checked listener, translated into the innermost
 * AutoRefreshAdapter's coordinates.
 */
package com.sysator.cicada.view.popupwindow

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition

class BottomActionItemClickListener(
        private val window: BottomActionSharePopupWindow,
        private val inflater: LayoutInflater
) : (RecyclerView, RecyclerView.ViewHolder) -> Unit {
    override fun invoke(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        window.runDismissAnimator {
            window.popupWindow.dismiss()
            window.onDismissListener?.invoke()
            window.itemCheckedListener?.invoke(
                    recyclerView.adapter?.let { rootAdapter ->
                        // Unwrap adapter wrappers until the AutoRefreshAdapter is reached
                        var adapter: RecyclerView.Adapter<*> = rootAdapter
                        // Stops at the first AutoRefreshAdapter; reaching a non-wrapper adapter of
                        // another type leads to the exception below.
                        while (adapter is AbsAdapterWrapper<*> && adapter !is AutoRefreshAdapter<*, *>) {
                            adapter = adapter.wrappedAdapter
                        }
                        val autoRefreshAdapter = adapter as? AutoRefreshAdapter<*, *>
                                ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
                        // A null adapter makes the listener receive NO_POSITION.
                        recyclerView.adapter?.getWrappedPosition(autoRefreshAdapter, viewHolder.adapterPosition)
                    } ?: RecyclerView.NO_POSITION
            )
        }
    }
}

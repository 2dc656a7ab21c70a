/*
 * Closes the popup and reports the clicked item. It dismisses the window's popupWindow and calls
 * its dismiss listener. Then, if an item-checked listener is set, it passes the view holder's
 * position mapped into the first AutoRefreshAdapter beneath the RecyclerView's wrapper adapters.
 */
package com.sysator.cicada.view.popupwindow

import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition

internal class ItemClickAction(
    private val handler: ItemClickHandler,
    private val recyclerView: RecyclerView,
    private val viewHolder: RecyclerView.ViewHolder
) : () -> Unit {
    override fun invoke() {
        handler.window.popupWindow.dismiss()
        handler.window.onDismissListener?.invoke()
        handler.window.itemCheckedListener?.let { listener ->
            var adapter: RecyclerView.Adapter<*>? = recyclerView.adapter
            // -1 is sent when the RecyclerView has no adapter.
            val position = if (adapter != null) {
                // 逐层解开包装, 直到遇到 AutoRefreshAdapter
                while (adapter is AbsAdapterWrapper<*> && adapter !is AutoRefreshAdapter<*, *>) {
                    adapter = adapter.wrappedAdapter
                }
                // Throws when unwrapping stops at an adapter that is not an AutoRefreshAdapter,
                // such as a plain adapter with no wrapper.
                val autoRefreshAdapter = adapter as? AutoRefreshAdapter<*, *>
                    ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
                recyclerView.adapter?.getWrappedPosition(autoRefreshAdapter, viewHolder.adapterPosition) ?: -1
            } else {
                -1
            }
            listener(position)
        }
    }
}

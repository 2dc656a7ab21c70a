/*
 * Action run through the window's dismiss animator. It closes the popup, fires the window's
 * dismiss listener, then reports the clicked item's position to the item-checked listener, if one
 * is set. The position is converted from the RecyclerView's outer adapter into the position inside
 * the AutoRefreshAdapter found by unwrapping AbsAdapterWrapper layers.
 */
package com.sysator.cicada.view.popupwindow

import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition

/**
 * 关闭弹窗，并回调被点击条目在 [AutoRefreshAdapter] 中的位置
 */
internal class DismissAndCheckedAction(
    private val onClickHolderItemLambda: DismissOnItemClick,
    private val recyclerView: RecyclerView,
    private val viewHolder: RecyclerView.ViewHolder
) :
    Function0<Unit> {

    override fun invoke() {
        onClickHolderItemLambda.window.popupWindow.dismiss()
        onClickHolderItemLambda.window.onDismissListener?.invoke()
        val itemCheckedListener = onClickHolderItemLambda.window.itemCheckedListener
        if (itemCheckedListener != null) {
            val adapter: RecyclerView.Adapter<*>? = recyclerView.adapter
            val position = if (adapter != null) {
                var wrappedAdapter: RecyclerView.Adapter<*> = adapter
                // Walks inward through wrapper layers and stops at the first AutoRefreshAdapter it
                // meets, so the outermost one in the chain is used.
                while (wrappedAdapter is AbsAdapterWrapper<*> &&
                    wrappedAdapter !is AutoRefreshAdapter<*, *>
                ) {
                    wrappedAdapter = wrappedAdapter.wrappedAdapter
                }
                // If the chain ends on an adapter that is not an AutoRefreshAdapter, this throws
                // and the listener is never called.
                val autoRefreshAdapter: AutoRefreshAdapter<*, *> =
                    wrappedAdapter as? AutoRefreshAdapter<*, *>
                        ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
                recyclerView.adapter?.getWrappedPosition(autoRefreshAdapter, viewHolder.adapterPosition)
                    ?: -1
            } else {
                -1
            }
            // The position is -1 when the RecyclerView has no adapter or when getWrappedPosition
            // returns null.
            itemCheckedListener.invoke(position)
        }
    }
}

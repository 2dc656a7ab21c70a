/*
 * Handles a click on a row of the popup's RecyclerView. Clicks on header rows are ignored. Any
 * other click plays the window's dismiss animation, and its callback dismisses the PopupWindow,
 * fires the dismiss listener and reports the clicked position to the item-checked listener. Both
 * steps walk the chain of AbsAdapterWrapper instances: first to find a HeaderAndFooterWrapper for
 * the header test, then to find the AutoRefreshAdapter that holds the items. The RecyclerView's
 * adapter chain must contain each of them or error() throws an IllegalStateException.
 */
package com.sysator.cicada.view.popupwindow

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition

@Suppress("JoinDeclarationAndAssignment")
internal class ItemClickListener(private val window: BottomActionPopupWindow, private val inflater: LayoutInflater): Function2<RecyclerView, RecyclerView.ViewHolder, Unit> {

    /**
     * Only CacheViewHolder rows go through the header test; with no adapter the run block yields
     * null, which is not true, so the click is still handled.
     */
    override fun invoke(view: RecyclerView, holder: RecyclerView.ViewHolder) {
        if (holder is CacheViewHolder && view.adapter?.run {
            val headerFooterWrapper: HeaderAndFooterWrapper<*>
            var temp: RecyclerView.Adapter<out RecyclerView.ViewHolder>? = this
            // Unwrap the adapter chain until a HeaderAndFooterWrapper is reached.
            var escape = false
            loop@
            while (temp is AbsAdapterWrapper && !escape) {
                temp = when (temp) {
                    is HeaderAndFooterWrapper -> {
                        escape = true
                        continue@loop
                    }
                    else -> {
                        temp.wrappedAdapter
                    }
                }
            }
            // If the walk stopped on an adapter that is not a wrapper, no HeaderAndFooterWrapper
            // was in the chain and error() throws.
            headerFooterWrapper = when (temp) {
                is HeaderAndFooterWrapper -> temp
                else -> error("""there are less than 1 ${HeaderAndFooterWrapper::class} instance""")
            }
            headerFooterWrapper.isHeader(holder)
        } == true) {
            return
        }

        window.runDismissAnimator {
            window.popupWindow.dismiss()
            window.onDismissListener?.invoke()

            // The position passed on is what getWrappedPosition returns for the AutoRefreshAdapter
            // found below and the holder's adapter position; -1 is passed when the RecyclerView
            // has no adapter or that call yields null.
            val itemCheckedListener = window.itemCheckedListener
            if (itemCheckedListener != null) {
                var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>? = view.adapter
                var wrappedPosition: Int? = null
                if (adapter != null) {
                    // Unwrap the adapter chain until an AutoRefreshAdapter is reached.
                    var escape = false
                    loop@
                    while (adapter is AbsAdapterWrapper && !escape) {
                        @Suppress("IMPLICIT_CAST_TO_ANY", "CAST_NEVER_SUCCEEDS")
                        adapter = when (adapter) {
                            is AutoRefreshAdapter<*,*> -> {
                                escape = true
                                continue@loop
                            }
                            else -> {
                                adapter!!.wrappedAdapter
                            }
                        }
                    }
                    val refreshAdapter = when (adapter) {
                        is AutoRefreshAdapter<*,*> -> adapter as AutoRefreshAdapter<*,*>
                        else -> error("""there are less than 1 ${AutoRefreshAdapter::class} instance""")
                    }

                    wrappedPosition = view.adapter?.getWrappedPosition(refreshAdapter, holder.adapterPosition)
                }
                itemCheckedListener.invoke(wrappedPosition ?: -1)
            }
        }
    }
}

/*
 * Acts as a RecyclerView item-click callback: each click builds an ItemClickAction for that view
 * holder and hands it to the window's runDismissAnimator.
 */
package com.sysator.cicada.view.popupwindow

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

internal class ItemClickHandler(
    val window: BottomSingleActionPopupWindow,
    private val inflater: LayoutInflater
) : (RecyclerView, RecyclerView.ViewHolder) -> Unit {
    override fun invoke(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        window.runDismissAnimator(ItemClickAction(this, recyclerView, viewHolder))
    }
}

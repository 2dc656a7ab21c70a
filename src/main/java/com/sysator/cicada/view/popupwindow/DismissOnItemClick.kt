/*
 * Item-click callback for the popup's list. A click on an item whose view type is not -1 starts
 * the window's dismiss animator with a DismissAndCheckedAction. Clicks on view type -1 items are
 * ignored, and the window stays open.
 */
package com.sysator.cicada.view.popupwindow

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

/**
 * create 中条目点击的回调，非输入类型的条目点击后执行关闭动画
 */
internal class DismissOnItemClick(
    internal val window: BottomSingleInputRatePopupWindow,
    private val inflater: LayoutInflater
) :
    Function2<RecyclerView, RecyclerView.ViewHolder, Unit> {

    override fun invoke(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder.itemViewType != -1) {
            window.runDismissAnimator(DismissAndCheckedAction(
                this, recyclerView, viewHolder
            ))
        }
    }
}

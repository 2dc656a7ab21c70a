/*
 * Sets up an ItemTouchCallback with swipe on and long-press drag off by default, and makes a drag
 * reorder the data of the first MutableListAdapter found inside the RecyclerView's adapter. The
 * move handler unwraps adapter wrappers, converts both positions into that adapter's own indices,
 * moves the item by adjacent swaps and notifies the move. Drag-over is allowed only between
 * holders of the same view type.
 */
package com.branezo.recyclerviewhelper.touchevent

import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.MutableListAdapter
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import java.util.Collections

open class MutableListAdapterImpl(
    dragDirs: Int,
    swipeDirs: Int
) : ItemTouchCallback(dragDirs, swipeDirs) {


    init {
        //默认使用滑动删除，并且禁用长按拖拽
        this.setSwipeEnable(true)
        this.setLongPressDragEnable(false)


        //拖拽移动回调
        this.setOnMove { recyclerView, source, target ->
            if (recyclerView.isComputingLayout) {
                //防止在布局过程中改变数据，导致崩溃异常
                return@setOnMove false
            }

            val allAdapter = recyclerView.adapter ?: throw NullPointerException("the adapter is null")

            //逐层拆开包装，找到第一个 MutableListAdapter
            var wrappedAdapter: RecyclerView.Adapter<*>? = recyclerView.adapter
                ?: throw IllegalStateException("no adapter attached")
            // The walk stops at the first wrapper that is also a MutableListAdapter, or at the
            // first adapter that is not a wrapper. If the adapter reached is not a
            // MutableListAdapter, the next statement throws.
            while (wrappedAdapter is AbsAdapterWrapper<*> && wrappedAdapter !is MutableListAdapter<*, *>) {
                wrappedAdapter = wrappedAdapter.wrappedAdapter
            }
            val sourceAdapter = wrappedAdapter as? MutableListAdapter<*, *>
                ?: throw IllegalStateException("there are less than 1 ${MutableListAdapter::class} instance")

            val sourcePos = source.adapterPosition
            val targetPos = target.adapterPosition

            // Swaps and the notify below work in sourceAdapter's own index space, so both outer
            // positions are converted here.
            val sourceWrapPos = getWrappedPosition(allAdapter, sourceAdapter, sourcePos)
            val targetWrapPos = getWrappedPosition(allAdapter, sourceAdapter, targetPos)

            if (sourcePos < targetPos) {
                // Adjacent swaps move the item one slot at a time and keep the order of the
                // others; for example, going from 1 to 3 swaps (1,2) and then (2,3).
                for (i in sourceWrapPos until targetWrapPos) {
                    Collections.swap(sourceAdapter, i, i + 1)
                }
            } else if (sourceWrapPos >= targetWrapPos + 1) {
                for (i in sourceWrapPos downTo targetWrapPos + 1) {
                    Collections.swap(sourceAdapter, i, i - 1)
                }
            }

            // Returning true tells the callback that the move was applied.
            sourceAdapter.notifyItemMoved(sourceWrapPos, targetWrapPos)
            true
        }

        //判断两个ViewHolder是否为相同类型的
        this.setCanDragOver { _, current, target ->
            current.itemViewType == target.itemViewType
        }

        val itemTouchUIUtil = PlaceHolderItemTouchUIUtilImpl()
        itemTouchUIUtil.setRadius(25f)
        itemTouchUIUtil.setElevation(20f)

        this.setItemTouchUIUtil(itemTouchUIUtil)

    }
}

/*
 * Adapts ItemTouchHelper's drag and swipe callback so its behaviour is set through setters instead
 * of overrides. The drag and swipe directions are fixed by the constructor. Swiping starts off and
 * long-press dragging starts on. Whether an item moves, and whether it may be dropped over
 * another, is decided by lambdas stored here. Drawing, raising and resetting the touched item all
 * go to one ItemTouchUIUtil, which is the helper's default one until another is set.
 */
package com.branezo.recyclerviewhelper.touchevent

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchUIUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * An [ItemTouchHelper.Callback] configured by setters: the move and drag-over checks are lambdas,
 * and the dragged or swiped view is drawn by the given [ItemTouchUIUtil].
 */
open class ItemTouchCallback(dragDirs: Int, swipeDirs: Int) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {
    /**
     * Swiping stays off until setSwipeEnable(true), even when swipeDirs is non-zero.
     */
    private var swipeEnable = false
    private var longPressDragEnable = true
    private var onMove: ((RecyclerView, RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Boolean)? = null
    private var canDragOver: ((RecyclerView, RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Boolean)? = null
    private var itemTouchUIUtil: ItemTouchUIUtil = ItemTouchHelper.Callback.getDefaultUIUtil()

    fun setSwipeEnable(enable: Boolean) {
        swipeEnable = enable
    }

    fun setLongPressDragEnable(enable: Boolean) {
        longPressDragEnable = enable
    }

    fun setOnMove(onMove: (RecyclerView, RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Boolean) {
        this.onMove = onMove
    }

    fun setCanDragOver(canDragOver: (RecyclerView, RecyclerView.ViewHolder, RecyclerView.ViewHolder) -> Boolean) {
        this.canDragOver = canDragOver
    }

    fun setItemTouchUIUtil(itemTouchUIUtil: ItemTouchUIUtil) {
        this.itemTouchUIUtil = itemTouchUIUtil
    }

    override fun isItemViewSwipeEnabled() = swipeEnable

    override fun isLongPressDragEnabled() = longPressDragEnable

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        canDragOver?.invoke(recyclerView, current, target) ?: true

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
        onMove?.invoke(recyclerView, viewHolder, target) ?: false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // The helper passes null when the gesture ends and the state turns idle, so only a newly
        // selected item is passed on; clearView undoes the change.
        if (viewHolder != null) itemTouchUIUtil.onSelected(viewHolder.itemView)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        itemTouchUIUtil.clearView(viewHolder.itemView)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        // The helper calls this in its decoration pass, before the items are drawn; the util
        // places the view by dX and dY.
        itemTouchUIUtil.onDraw(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onChildDrawOver(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        itemTouchUIUtil.onDrawOver(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive)
    }
}

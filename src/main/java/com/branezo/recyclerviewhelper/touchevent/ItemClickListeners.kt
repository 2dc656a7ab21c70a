/*
 * Turns taps and long presses on RecyclerView items into callbacks that receive the touched item's
 * ViewHolder. One private class acts as both the gesture listener and the item touch listener.
 * RecyclerView passes each touch event to onInterceptTouchEvent, which feeds it to a
 * GestureDetector. The detector then calls onSingleTapUp or onLongPress, and each looks up the
 * holder under the touch point. Each public function builds a listener for one kind of gesture,
 * registers it and returns it so it can be removed later.
 */
package com.branezo.recyclerviewhelper.touchevent

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

private class ItemGestureListener(
    private val recyclerView: RecyclerView,
    private val onClick: ((RecyclerView.ViewHolder) -> Unit)?,
    private val onLongClick: ((RecyclerView, RecyclerView.ViewHolder) -> Unit)?
) : GestureDetector.SimpleOnGestureListener(), RecyclerView.OnItemTouchListener {
    private val detector = GestureDetector(recyclerView.context, this)

    private fun holderAt(e: MotionEvent) =
        recyclerView.findChildViewUnder(e.x, e.y)?.let { recyclerView.getChildViewHolder(it) }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // A tap on the gaps between or past the items finds no child, so nothing is called and the
        // tap is not consumed.
        val holder = holderAt(e) ?: return false
        onClick?.invoke(holder)
        return onClick != null
    }

    override fun onLongPress(e: MotionEvent) {
        holderAt(e)?.let { onLongClick?.invoke(recyclerView, it) }
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        // Returning false means the detector only watches, so scrolling and the items' own touch
        // handling keep working.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}

/** Calls [listener] with the holder of an item tapped in this RecyclerView. */
fun RecyclerView.addOnItemClickListener(listener: (RecyclerView.ViewHolder) -> Unit): RecyclerView.OnItemTouchListener =
    ItemGestureListener(this, listener, null).also { addOnItemTouchListener(it) }

/** Calls [listener] with this RecyclerView and the holder of an item long pressed in it. */
fun RecyclerView.addOnItemLongClickListener(listener: (RecyclerView, RecyclerView.ViewHolder) -> Unit): RecyclerView.OnItemTouchListener =
    ItemGestureListener(this, null, listener).also { addOnItemTouchListener(it) }

/**
 * Plain-function form for callers that do not need the RecyclerView in the callback; it adapts to
 * the two-argument extension.
 */
fun addOnItemLongClickListener(recyclerView: RecyclerView, listener: (RecyclerView.ViewHolder) -> Unit): RecyclerView.OnItemTouchListener =
    recyclerView.addOnItemLongClickListener { _, holder -> listener(holder) }

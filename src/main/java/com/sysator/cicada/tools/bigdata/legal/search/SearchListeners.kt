/*
 * Slides the title and filter bars away when the list is dragged up and back when it is dragged
 * down. The two flags stop repeated scrolls in the same direction from restarting the animation.
 * SearchTouchListener decides which list touches reach a GestureDetector.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R

/** The regulation screen's counterpart of cases.search.SearchGestureListener: scrolling down shows the bars, up hides them. */
class SearchGestureListener(private val recyclerView: RecyclerView, private val activity: SearchActivity,
                            private val decoration: RecyclerView.ItemDecoration) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Each call sets its own flag and clears the other, so only the first scroll in a new
     * direction starts an animation.
     */
    private var opening = false
    private var closing = false

    private fun bars(): Pair<View, View> = Pair(activity.findViewById(R.id.titleBar), activity.findViewById(R.id.layoutFilter))

    private fun open() {
        if (opening) return
        opening = true
        closing = false
        val (title, filter) = bars()
        ViewCompat.animate(filter).cancel()
        ViewCompat.animate(title).cancel()
        ViewCompat.animate(filter).translationY(0f).setDuration(150).start()
        // The bars become visible at the start so they can slide in. The decoration is removed
        // before it is added, so it is never added twice.
        ViewCompat.animate(title).translationY(0f).setDuration(150).withStartAction {
            title.visibility = View.VISIBLE
            filter.visibility = if (activity.resultAdapter.isEmpty()) View.GONE else View.VISIBLE
            recyclerView.removeItemDecoration(decoration)
            recyclerView.addItemDecoration(decoration)
        }.start()
    }

    private fun close() {
        if (closing) return
        opening = false
        closing = true
        val (title, filter) = bars()
        ViewCompat.animate(filter).cancel()
        ViewCompat.animate(title).cancel()
        // Both bars move up by their combined height: heights 56 and 44 give -100.
        val headerHeight = (title.height + filter.height).toFloat()
        ViewCompat.animate(filter).translationY(-headerHeight).setDuration(150).start()
        // The decoration and visibility change only after the slide ends, so the list keeps its
        // top padding while the bars move.
        ViewCompat.animate(title).translationY(-headerHeight).setDuration(150).withEndAction {
            recyclerView.removeItemDecoration(decoration)
            filter.visibility = View.GONE
            title.visibility = View.GONE
        }.start()
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // e1 is the gesture's down event. A finger moving down, or staying level, opens the bars;
        // moving up closes them.
        if (e1.y <= e2.y) open() else close()
        return false
    }
}

/** Hands list touches to the gesture detector, except while the network-error status (-5) shows. */
class SearchTouchListener(private val gestureDetector: GestureDetector, private val activity: SearchActivity,
                          private val decoration: RecyclerView.ItemDecoration) : RecyclerView.OnItemTouchListener {
    /**
     * This intercepts when results are empty or the detector reports a handled event, and never
     * while status -5 shows.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) =
        activity.statusWrapper.currentStatus != -5 && (activity.resultAdapter.isEmpty() || gestureDetector.onTouchEvent(e))

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}

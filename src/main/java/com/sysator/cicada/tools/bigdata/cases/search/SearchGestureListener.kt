/*
 * Shows or hides the title bar and filter layout as the user drags the result list: dragging down
 * slides them in and dragging up slides them out. Each slide lasts 150 ms and moves both views by
 * translationY. The opening and closing flags mean only the first scroll event in a given
 * direction starts an animation, and each call cancels any running slide first. The item
 * decoration is attached only while the header is shown.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.utils.LogUtils

class SearchGestureListener(private val recyclerView: RecyclerView, private val activity: SearchActivity,
                            private val decoration: RecyclerView.ItemDecoration) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Only one of opening or closing is true after the first call. They reset only when the other
     * direction is requested.
     */
    var opening = false
    var closing = false
    fun open() {
        if (opening) return
        LogUtils.e("头部动画", "open")
        opening = true
        closing = false

        ViewCompat.animate(activity.findViewById(R.id.layoutFilter)).cancel()
        ViewCompat.animate(activity.findViewById<ConstraintLayout>(R.id.titleBar)).cancel()
        ViewCompat.animate(activity.findViewById(R.id.layoutFilter)).translationY(0f).setDuration(150).start()
        ViewCompat.animate(activity.findViewById<ConstraintLayout>(R.id.titleBar))
            .translationY(0f).setDuration(150).withStartAction {
                activity.findViewById<ConstraintLayout>(R.id.titleBar).visibility = View.VISIBLE

                // The filter bar is shown only when there are results. Visibility is set in the
                // start action because close leaves both views GONE.
                activity.findViewById<View>(R.id.layoutFilter).visibility =
                    if (activity.resultAdapter.isEmpty()) View.GONE else View.VISIBLE
                // Removing before adding keeps the decoration from being attached twice when open
                // runs again.
                recyclerView.removeItemDecoration(decoration)
                recyclerView.addItemDecoration(decoration)
            }.start()
    }

    fun close() {
        if (closing) return
        LogUtils.e("头部动画", "close")
        opening = false
        closing = true

        ViewCompat.animate(activity.findViewById<View>(R.id.layoutFilter)).cancel()
        ViewCompat.animate(activity.findViewById<ConstraintLayout>(R.id.titleBar)).cancel()

        // For example, a 120 px title bar and an 80 px filter give a shift of -200 px, which
        // slides both views fully above their resting place.
        val headerHeight = (activity.findViewById<ConstraintLayout>(R.id.titleBar).height + activity.findViewById<View>(R.id.layoutFilter).height).toFloat()

        ViewCompat.animate(activity.findViewById(R.id.layoutFilter)).translationY(-headerHeight).setDuration(150).start()
        ViewCompat.animate(activity.findViewById<ConstraintLayout>(R.id.titleBar))
            .translationY(-headerHeight)
            .setDuration(150).withEndAction {
                recyclerView.removeItemDecoration(decoration)
                activity.findViewById<View>(R.id.layoutFilter).visibility = View.GONE
                activity.findViewById<ConstraintLayout>(R.id.titleBar).visibility = View.GONE
            }.start()
    }

    /**
     * e1 is the gesture's down event, so a finger at or below its start point opens the header.
     * Returning false leaves the move unhandled, so the touch listener does not intercept the
     * scroll.
     */
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (e1.y <= e2.y) open() else close()
        return false
    }
}

/*
 * Decides whether the result list intercepts a touch. Nothing is intercepted while the status
 * wrapper reports -5. Otherwise, every touch is taken when there are no results. With results,
 * only touches the gesture detector reports as handled are intercepted. Because of the
 * short-circuit, the detector receives no events when the list is empty. Intercepted events then
 * go to an empty onTouchEvent and are dropped.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class SearchTouchListener(private val gestureDetector: GestureDetector,
                          private val activity: SearchActivity,
                          private val decoration: RecyclerView.ItemDecoration) : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) =
            activity.statusWrapper.currentStatus != -5 &&
                    // No data || Scroll Event
                    (activity.resultAdapter.isEmpty() || gestureDetector.onTouchEvent(e))

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

}

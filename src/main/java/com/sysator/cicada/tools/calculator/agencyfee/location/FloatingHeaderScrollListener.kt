/*
 * Keeps a floating section title above a RecyclerView in step with scrolling. On each scroll it
 * takes the adapter position of the first attached child and asks the adapter for that position's
 * group. It shows that group's title from sections, and hides the title while the list is still at
 * its very top. When a header row reaches the top, it slides the floating title up by the overlap.
 * currentFirstGroup caches the last group shown, so the text changes only when the group changes.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysator.cicada.R

import java.lang.ref.WeakReference

class FloatingHeaderScrollListener(
    private val floatingHeaderRef: WeakReference<TextView>,
    private val adapterRef: WeakReference<LocationListAdapter>,
    private val sections: Array<String>
) : RecyclerView.OnScrollListener() {
    /**
     * -1 means no group is shown, so the next valid group always rewrites the text.
     */
    private var currentFirstGroup = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val firstVisibleChild = recyclerView.getChildAt(0)
        val firstVisibleItemPosition = recyclerView.getChildAdapterPosition(firstVisibleChild)
        // With no adapter position, the header hides and the cache resets.
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            currentFirstGroup = -1
            floatingHeaderRef.get()?.visibility = View.GONE
            return
        }

        // Visible once the list leaves its first row: position 0 with top 0 hides it; position 0
        // with top -5, or position 3, shows it.
        floatingHeaderRef.get()?.visibility =
            if (firstVisibleItemPosition > 0 || firstVisibleChild.top < 0) View.VISIBLE else View.GONE

        adapterRef.get()?.apply {
            val groupPosition = getGroupPositionForPosition(firstVisibleItemPosition)
            if (groupPosition != currentFirstGroup) {
                // Out-of-range groups leave the text unchanged, but the cache still updates, so
                // they are not retried.
                if (sections.size > groupPosition && groupPosition >= 0) {
                    floatingHeaderRef.get()?.text = sections[groupPosition]
                }

                currentFirstGroup = groupPosition
            }

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()

            // If the first fully visible row is a header, then with its top 20 and the floating
            // height 48, tY is -28 and the title slides up 28px. A top of 48 or more leaves the
            // translation as it was.
            if (adapterRef.get()?.getItemViewType(firstCompletelyVisibleItemPosition) == R.layout.header_location_list) {
                val firstVisibleView = recyclerView.findViewHolderForAdapterPosition(firstCompletelyVisibleItemPosition)?.itemView
                val firstVisibleViewTopY = firstVisibleView?.top ?: 0
                val tY = firstVisibleViewTopY - (floatingHeaderRef.get()?.height ?: 0).toFloat()

                if (tY < 0) floatingHeaderRef.get()?.translationY = tY
            } else floatingHeaderRef.get()?.translationY = 0F
        }
    }
}

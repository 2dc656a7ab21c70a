/*
 * Connects side-bar letters to the grouped list. Hovering a letter scrolls that letter's group
 * header to the top. Selecting marks the side-bar entry of the top group, but only once the list's
 * last row is on screen. Every collaborator is held weakly, and a missing one ends the call
 * quietly.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysator.cicada.view.NewSideBar

import java.lang.ref.WeakReference

class SideBarListener(
    private val recyclerViewRef: WeakReference<RecyclerView>,
    private val sideBarRef: WeakReference<NewSideBar>,
    private val adapterRef: WeakReference<LocationListAdapter>
) : NewSideBar.OnSelectIndexChangedListener {
    override fun onIndexHovered(index: String) {
        // The index must be non-empty. "B" stays "B", while a non-letter such as "#" becomes the
        // key "0".
        val index2 = when (index[0]) {
            in 'A'..'Z' -> index
            else -> "0"
        }

        adapterRef.get()?.apply {
            // The key's index serves as the group position; a negative result fails the range
            // check below.
            val groupPosition = data?.indexOfKey(index2.toUpperCase()) ?: return
            val layoutManager = recyclerViewRef.get()?.layoutManager as? LinearLayoutManager
            val groupCount = adapterRef.get()?.getGroupCount() ?: 0
            // An offset of 0 puts the group header flush with the list's top edge.
            if (layoutManager != null && groupPosition in 0 until groupCount) adapterRef.get()
                ?.getPositionForGroupHeader(groupPosition)
                ?.let { layoutManager.scrollToPositionWithOffset(it, 0) }
        }
    }

    override fun onIndexSelected(index: String) {
        val layoutManager = recyclerViewRef.get()?.layoutManager as? LinearLayoutManager ?: return
        val itemCount = adapterRef.get()?.getItemCount() ?: return
        // With 40 items, a last visible position of 39 goes on and 38 returns.
        if (layoutManager.findLastVisibleItemPosition() != itemCount - 1) return

        val firstVPosition = layoutManager.findFirstVisibleItemPosition()
        val groupPosition = adapterRef.get()?.getGroupPositionForPosition(firstVPosition) ?: return
        val groupCount = adapterRef.get()?.getGroupCount() ?: 0

        // This check and the one against the side-bar size keep indexes[groupPosition] in range.
        if (groupPosition !in 0 until groupCount) return

        val indexes = sideBarRef.get()?.indexes
        val size = indexes?.size ?: return
        if (groupPosition !in 0 until size) return

        // Here the group position is used directly as the side-bar index.
        sideBarRef.get()
            ?.setSelectedIndex(indexes[groupPosition])
    }
}

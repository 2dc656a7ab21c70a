package com.sysator.cicada.tools.calculator.agencyfee.location

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysator.cicada.view.NewSideBar

import java.lang.ref.WeakReference

class SideBarSelectionScrollListener(
    private val adapterRef: WeakReference<LocationListAdapter>,
    private val sideBarRef: WeakReference<NewSideBar>
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Needs a GridLayoutManager, or the cast throws.
        val manager = recyclerView.layoutManager as GridLayoutManager
        adapterRef.get()?.apply {
            val groupPosition = getGroupPositionForPosition(manager.findFirstVisibleItemPosition())
            // Groups and data keys share their index, so group 5 selects the key at index 5. The
            // hot-city key "0" is drawn as an arrow, so group 0 selects nothing.
            val dataIndex = groupPosition

            val indexes = sideBarRef.get()?.indexes?.size ?: 0
            if (groupPosition in 0 until indexes) {
                val size = adapterRef.get()?.data?.size ?: 0
                if (dataIndex in 0 until size) sideBarRef.get()
                    ?.setSelectedIndex(adapterRef.get()?.data?.keyAt(dataIndex))
            }
        }
    }
}

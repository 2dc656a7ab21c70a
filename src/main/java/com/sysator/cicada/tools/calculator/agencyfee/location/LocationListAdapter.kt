/*
 * Shows locations as grouped rows, one group per entry of Location.getLocations(), read by index
 * through keyAt, valueAt and size. Every group has a header and no footer. Group 0's children use
 * the hot-city layout and the rest use the plain layout, and those layout ids double as the view
 * types that the activity's span lookup checks. Tapping a child maps its adapter position back to
 * a group and a child, puts that location in the result under "location" and finishes the
 * activity.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.calculator.agencyfee.Location

class LocationListAdapter(val activity: Activity) : GroupedRecyclerViewAdapter(activity) {

    val data = Location.getLocations()

    /**
     * The handler is attached once per created holder, and the position is read at click time, so
     * it follows the holder's current binding.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        when(viewType) {
            R.layout.item_location_list_hot, R.layout.item_location_list ->
                viewHolder.itemView.singleClick {
                    val adapterPosition = viewHolder.adapterPosition
                    val groupPosition = getGroupPositionForPosition(adapterPosition)
                    val childPosition = getChildPositionForPosition(groupPosition, adapterPosition)
                    val location = data.valueAt(groupPosition)[childPosition]
                    activity.setResult(Activity.RESULT_OK, Intent().putExtra("location", location))
                    activity.finish()
                }
        }
    }

    /**
     * The key "0" is labelled as hot cities, and a group outside the data's range leaves the
     * header text unchanged.
     */
    override fun onBindHeaderViewHolder(viewHolder: CacheViewHolder, groupPosition: Int) {
        val itemView = viewHolder.itemView as TextView
        val count = data.size
        if (groupPosition in 0 until count) {
            val key = data.keyAt(groupPosition)
            if (key == "0") {
                itemView.text = "热门城市"
            } else {
                itemView.text = key
            }
        }
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun getHeaderLayout(groupPosition: Int): Int {
        return groupPosition
    }

    override fun getHeaderViewType(groupPosition: Int): Int {
        return R.layout.header_location_list
    }

    override fun getGroupCount(): Int {
        return data.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return data.valueAt(groupPosition).size
    }

    override fun onBindChildViewHolder(viewHolder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        val location = data.valueAt(groupPosition)[childPosition]
        (viewHolder.itemView as TextView).text = location.name
    }

    override fun getChildLayout(groupPosition: Int): Int {
        return groupPosition
    }

    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.item_location_list_hot
            else -> R.layout.item_location_list
        }
    }

    override fun onBindFooterViewHolder(viewHolder: CacheViewHolder, groupPosition: Int) {
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getFooterLayout(groupPosition: Int): Int {
        return groupPosition
    }

    override fun getFooterViewType(groupPosition: Int): Int {
        return 0
    }
}

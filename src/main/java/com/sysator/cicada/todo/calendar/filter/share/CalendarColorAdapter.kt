/*
 * Shows a horizontal row of color swatches, each an icon view tinted with the color resource at
 * its position. It tracks at most one selected index in checkedPosition. Tapping a swatch moves
 * the selection there and rebinds the whole row. The activity reads checkedPosition when saving.
 */
package com.sysator.cicada.todo.calendar.filter.share

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.calendar_color_item.view.*

class CalendarColorAdapter(private val activity: ShareCalendarActivity) : AutoRefreshAdapter<CacheViewHolder, Int>() {
    //选中的位置
    var checkedPosition = -1
    // Every bind recomputes the icon from checkedPosition, so rows never keep a stale checked
    // state after rebinding.
    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        holder.containerView.iftColor.apply {
            text = ""
            setIcon(
                0,
                16,
                if(checkedPosition==position) R.string.icon_checked_round else R.string.icon_unchecked_round
            )
            // Each item is a color resource id, resolved to an actual color through the activity.
            setTextColor(activity.let { ContextCompat.getColor(it,get(position)) })
            singleClick {
                // Setting the field alone would not redraw, so notifyDataSetChanged refreshes
                // every row. That clears the previous check and draws the new one.
                checkedPosition=position
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return CacheViewHolder(LayoutInflater.from(activity).inflate(R.layout.calendar_color_item,parent,false))
    }
}

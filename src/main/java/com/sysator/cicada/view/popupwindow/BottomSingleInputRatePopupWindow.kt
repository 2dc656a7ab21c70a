/*
 * Lists the rates as text rows and appends one extra row, inflated from
 * view_number_format_edittext, that holds an edit field. The adapter reports one more item than it
 * holds and gives the last position view type -1. onCreateViewHolder wires the edit field and its
 * row only for that type. Taps go to DismissOnItemClick, which runs the dismiss animation only for
 * rows whose type is not -1.
 */
package com.sysator.cicada.view.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.touchevent.addOnItemClickListener
import com.sysator.cicada.R
import com.sysator.cicada.singleClick

/**
 * A bottom sheet of rates to pick one from, ending in a row (view type -1) where a rate is typed;
 * a tap on that row keeps the sheet open.
 */
class BottomSingleInputRatePopupWindow(context: Context) : BottomListPopupWindow(context) {
    var items: List<String> = emptyList()

    override fun bind(recyclerView: RecyclerView, inflater: LayoutInflater, title: TextView, cancel: TextView) {
        recyclerView.adapter = object : AutoRefreshAdapter<CacheViewHolder, String>() {
            // e.g. three rates give four rows: positions 0..2 are rates and position 3 is the
            // input row.
            override fun getItemCount() = super.getItemCount() + 1

            // super.getItemCount is the rate count, so only the position just past the last rate
            // gets -1.
            override fun getItemViewType(position: Int) = if (position == super.getItemCount()) -1 else 0

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                if (viewType != -1) return CacheViewHolder(inflater.inflate(R.layout.popup_bottom_action_item, parent, false))
                val holder = CacheViewHolder(inflater.inflate(R.layout.view_number_format_edittext, parent, false))
                val edit = holder.itemView.findViewById<AppCompatEditText>(R.id.editValue)
                // The edit field gets OpenInputOnClick and EditTextTouchListener; the row around
                // it gets CloseInputOnClick.
                edit.singleClick(OpenInputOnClick(edit))
                edit.setOnTouchListener(EditTextTouchListener(edit))
                holder.itemView.singleClick(CloseInputOnClick(holder))
                return holder
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                // The input row has no rate at its position, so this[position] is skipped for it.
                if (getItemViewType(position) != -1) (holder.itemView as TextView).text = this[position]
            }
        }.apply { refresh(items, null) }
        recyclerView.addOnItemClickListener { holder -> DismissOnItemClick(this, inflater).invoke(recyclerView, holder) }
    }
}

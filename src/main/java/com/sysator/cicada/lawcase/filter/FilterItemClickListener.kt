package com.sysator.cicada.lawcase.filter

import android.view.View
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

/** Selects the tapped child of its group, unless the popup's click listener holds the click back. */
class FilterItemClickListener(private val holder: CacheViewHolder, private val adapter: FilterPopWindow.FilterAdapter) : (View) -> Unit {
    override fun invoke(v: View) {
        val position = holder.adapterPosition
        val group = adapter.getGroupPositionForPosition(position)
        val child = adapter.getChildPositionForPosition(group, position)
        if (group < 0 || child < 0) return
        val name = (v as? TextView)?.text?.toString() ?: ""
        if (adapter.popWindow.onFilterClickListener?.onClickIsResponse(name, group) == false) return
        adapter.setSelected(group, child)
    }
}

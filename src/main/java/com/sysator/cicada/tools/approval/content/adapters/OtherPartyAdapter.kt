/*
 * Shows a list of plain strings, one text row per item, each row with a bottom divider.
 * onCreateViewHolder inflates the row and onBindViewHolder fills it from the items the base
 * adapter holds, which get reads by position.
 */
package com.sysator.cicada.tools.approval.content.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R

class OtherPartyAdapter : AutoRefreshAdapter<CacheViewHolder, String>() {

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val str = get(position)
        val txtOtherPartyValue = holder.containerView.findViewById<TextView>(R.id.txtOtherPartyValue)
        txtOtherPartyValue.text = str
        // The divider is hidden only under the last item of a list with more than one entry.
        when {
            position != 0 && position >= itemCount - 1 -> {
                holder.containerView.findViewById<View>(R.id.viewBottomDevice).visibility = View.GONE
            }
            else -> {
                // Setting VISIBLE here is needed because a recycled holder may still have GONE
                // from an earlier binding as the last row.
                holder.containerView.findViewById<View>(R.id.viewBottomDevice).visibility = View.VISIBLE
            }
        }
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row to the list itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.create_project_child_other_party_1,
                parent, false)
                .run { CacheViewHolder(this) }
    }
}

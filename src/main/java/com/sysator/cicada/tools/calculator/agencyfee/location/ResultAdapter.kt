/*
 * Lists Location results as text rows. Tapping a row hands that Location back to the calling
 * activity as the "location" extra with RESULT_OK, then closes the activity.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.calculator.agencyfee.Location

class ResultAdapter : AutoRefreshAdapter<CacheViewHolder, Location>() {
    /**
     * The item layout's root view must be a TextView for this cast.
     */
    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        (holder.itemView as TextView).text = getData()[position].name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        // The parent's context must be an Activity; the cast throws otherwise.
        val activity = parent.context as Activity
        val holder = CacheViewHolder(
            LayoutInflater.from(activity).inflate(R.layout.item_location_list, parent, false)
        )

        holder.itemView.singleClick {
            // adapterPosition is read at click time, so it names the row the holder shows now.
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("location", getData()[holder.adapterPosition]))
            activity.finish()
        }

        return holder
    }
}

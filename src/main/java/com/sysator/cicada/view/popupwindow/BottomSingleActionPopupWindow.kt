/*
 * Unlike the other sheets, this one fills the base layout's title view itself, hiding it when the
 * title is empty, and shows each string in a popup_bottom_action_item row. The items present when
 * bind runs are passed to the adapter's refresh. Each tap goes to a new ItemClickHandler with this
 * window and the inflater. The cancel view is not touched.
 */
package com.sysator.cicada.view.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.touchevent.addOnItemClickListener
import com.sysator.cicada.R

/**
 * A bottom sheet with a title and a list of texts to pick one from.
 */
class BottomSingleActionPopupWindow(context: Context) : BottomListPopupWindow(context) {
    private var title: String = ""
    var items: List<String> = emptyList()

    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * Renamed because the items property already generates a JVM setItems(List).
     */
    @JvmName("setItemList")
    fun setItems(items: List<String>) {
        this.items = items
    }

    override fun bind(recyclerView: RecyclerView, inflater: LayoutInflater, title: TextView, cancel: TextView) {
        // The title parameter is the layout's view; this.title is the stored text.
        title.text = this.title
        title.visibility = if (this.title.isEmpty()) View.GONE else View.VISIBLE
        recyclerView.adapter = object : AutoRefreshAdapter<CacheViewHolder, String>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                CacheViewHolder(inflater.inflate(R.layout.popup_bottom_action_item, parent, false))

            // The item layout's root must be a TextView for this cast.
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                (holder.itemView as TextView).text = this[position]
            }
        }.apply { refresh(items, null) }
        recyclerView.addOnItemClickListener { holder -> ItemClickHandler(this, inflater).invoke(recyclerView, holder) }
    }
}

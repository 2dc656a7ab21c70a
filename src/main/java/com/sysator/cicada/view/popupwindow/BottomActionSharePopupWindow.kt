/*
 * Shows each share target as an IconFontTextView row with an icon, a label and a text colour, all
 * taken from resource ids in the item. The items are set as a whole list before show. bind, called
 * by the base class, loads them into an AutoRefreshAdapter and sends each tap to
 * BottomActionItemClickListener with this window. The title view keeps its state from the base
 * layout; the cancel view shows its text or is hidden when it is empty.
 */
package com.sysator.cicada.view.popupwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.touchevent.addOnItemClickListener
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * A bottom sheet of share targets. Each item is (icon string res, (text string res, colour res)).
 */
class BottomActionSharePopupWindow(context: Context) : BottomListPopupWindow(context) {
    private var cancel: String = ""
    /**
     * Stored as given, not copied; bind reads it once.
     */
    private var items: List<Pair<Int, Pair<Int, Int>>> = emptyList()

    fun setCancel(cancel: String) {
        this.cancel = cancel
    }

    fun getItems(): List<Pair<Int, Pair<Int, Int>>> = items

    fun setItems(items: List<Pair<Int, Pair<Int, Int>>>) {
        this.items = items
    }

    override fun bind(recyclerView: RecyclerView, inflater: LayoutInflater, title: TextView, cancel: TextView) {
        val adapter = object : AutoRefreshAdapter<CacheViewHolder, Pair<Int, Pair<Int, Int>>>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CacheViewHolder(
                IconFontTextView(parent.context).apply {
                    // Width fills the list; the height is 52 passed through WindowUtils.dip2Px.
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.dip2Px(52f))
                    gravity = Gravity.CENTER
                    textSize = 16f
                })

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val item = this[position]
                (holder.itemView as IconFontTextView).apply {
                    // Two leading spaces pad the label; the icon comes from setIcon on the next
                    // line, using the item's first id.
                    text = "  " + context.getString(item.second.first)
                    setIcon(0, 20, item.first)
                    // ContextCompat.getColor resolves a colour resource id, so item.second.second
                    // must be a colour resource, not a colour value.
                    setTextColor(ContextCompat.getColor(context, item.second.second))
                }
            }
        }
        adapter.refresh(items, null)
        recyclerView.adapter = adapter
        // Each tap creates a BottomActionItemClickListener for this window and passes it the
        // tapped holder.
        recyclerView.addOnItemClickListener { holder -> BottomActionItemClickListener(this, inflater).invoke(recyclerView, holder) }
        cancel.text = this.cancel
        cancel.visibility = if (this.cancel.isEmpty()) View.GONE else View.VISIBLE
    }
}

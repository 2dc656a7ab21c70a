/*
 * Configured through its properties or the renamed setters, then shown through the base class,
 * which calls bind. bind hands the items to a SingleChoiceAdapter that also receives this window,
 * and wraps it in a HeaderAndFooterWrapper so a non-empty title becomes header 1. Taps go to
 * ItemClickListener with this window and the inflater. The title view passed in is left untouched;
 * the cancel view shows the cancel text or is hidden when it is empty.
 */
package com.sysator.cicada.view.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.touchevent.addOnItemClickListener
import com.sysator.cicada.R

/**
 * A bottom action sheet of text items; [itemCheckedListener] gets the index of the tapped one.
 * Item colours, in order: [textColorsMap] entries (colour ints), [colorStateList], [color] (colour
 * resources).
 */
class BottomActionPopupWindow(context: Context) : BottomListPopupWindow(context) {
    var title: String = ""
    var cancel: String = ""
    var items: MutableList<String> = ArrayList()
    var color: Int = R.color.colorDarkGray
    var colorStateList: Int = 0
    var firstItemColor: Int? = null
    /**
     * Defaults to -1, below any list index.
     */
    var checkedPosition: Int = -1
    val textColorsMap: MutableList<Pair<Int, Int>> = ArrayList()

    /**
     * The title property already generates a JVM setTitle(String), so this setter is renamed to
     * setTitleText; the other renamed setters avoid the same clash.
     */
    @JvmName("setTitleText")
    fun setTitle(title: String) {
        this.title = title
    }

    @JvmName("setCancelText")
    fun setCancel(cancel: String) {
        this.cancel = cancel
    }

    @JvmName("setItemList")
    fun setItems(items: List<String>) {
        // Copies the list, so later changes to the caller's list do not reach the window.
        this.items = ArrayList(items)
    }

    @JvmName("setColorRes")
    fun setColor(color: Int) {
        this.color = color
    }

    @JvmName("setColorStateListRes")
    fun setColorStateList(colorStateList: Int) {
        this.colorStateList = colorStateList
    }

    @JvmName("setCheckedIndex")
    fun setCheckedPosition(checkedPosition: Int) {
        this.checkedPosition = checkedPosition
    }

    fun setItemColors(vararg colors: Pair<Int, Int>) {
        textColorsMap.addAll(colors)
    }

    override fun bind(recyclerView: RecyclerView, inflater: LayoutInflater, title: TextView, cancel: TextView) {
        val adapter = SingleChoiceAdapter(recyclerView, this, inflater)
        adapter.refresh(items, null)
        val wrapper = HeaderAndFooterWrapper<CacheViewHolder>()
        wrapper.setClient(adapter)
        // this.title is the window's property; the title parameter shadows it.
        if (this.title.isNotEmpty()) {
            // The title is a header row, which a tap leaves open.
            wrapper.addHeader(1, CacheViewHolder(inflater.inflate(R.layout.popup_bottom_action_title, recyclerView, false).apply {
                (this as TextView).text = this@BottomActionPopupWindow.title
            }))
        }
        recyclerView.adapter = wrapper
        // Each tap builds a fresh ItemClickListener from this window and inflater and passes it
        // the tapped holder.
        recyclerView.addOnItemClickListener { holder -> ItemClickListener(this, inflater).invoke(recyclerView, holder) }
        cancel.text = this.cancel
        // An empty cancel string hides the view instead of leaving a blank row.
        cancel.visibility = if (this.cancel.isEmpty()) View.GONE else View.VISIBLE
    }
}

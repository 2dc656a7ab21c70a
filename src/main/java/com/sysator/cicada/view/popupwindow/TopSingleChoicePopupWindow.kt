/*
 * create inflates the list, builds the PopupWindow and stores it in a lateinit field, so show and
 * the click handlers set up in create rely on create having run first. The content view fills the
 * window with its own background colour and closes the window when a tap lands outside the list.
 * Each row is a RadioButton checked when its position equals checkedPosition; a tap closes the
 * window, then reports the row's adapter position. onDismissListener is called from the
 * PopupWindow's own dismiss listener, so each close path shown here reaches it.
 */
package com.sysator.cicada.view.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.touchevent.addOnItemClickListener
import com.sysator.cicada.R

/**
 * A single-choice list dropping down under its anchor over the full width, the rest dimmed.
 * Call [create] before [show].
 */
class TopSingleChoicePopupWindow {
    private lateinit var popupWindow: PopupWindow
    var itemCheckedListener: ((Int) -> Unit)? = null
    var onDismissListener: (() -> Unit)? = null
    /**
     * Read each time a row binds, so a value set before show takes effect there.
     */
    var checkedPosition = 0

    @JvmName("setCheckedIndex")
    fun setCheckedPosition(position: Int) {
        checkedPosition = position
    }

    @JvmName("setCheckedListener")
    fun setItemCheckedListener(listener: ((Int) -> Unit)?) {
        itemCheckedListener = listener
    }

    @JvmName("setDismissListener")
    fun setOnDismissListener(listener: (() -> Unit)?) {
        onDismissListener = listener
    }

    fun create(context: Context, items: List<String>): TopSingleChoicePopupWindow {
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.layout_common_warp_popup, null)
        // The lambda reads popupWindow only when tapped, by which time the assignment below has
        // run.
        contentView.setOnClickListener { popupWindow.dismiss() }
        contentView.setBackgroundColor(0x66000000)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.commonRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = object : AutoRefreshAdapter<CacheViewHolder, String>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                CacheViewHolder(inflater.inflate(R.layout.popup_list_item_single_choice, parent, false))

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val radioButton = holder.itemView as RadioButton
                radioButton.text = this[position]
                // Binding compares against checkedPosition each time, which is why show rebinds
                // every row.
                radioButton.isChecked = position == checkedPosition
            }
        }.apply { refresh(items, null) }
        recyclerView.addItemDecoration(PopupItemDecoration())
        // The window closes first, then the tapped row's adapter position goes to
        // itemCheckedListener.
        recyclerView.addOnItemClickListener { holder ->
            popupWindow.dismiss()
            itemCheckedListener?.invoke(holder.adapterPosition)
        }
        // Full width and height, so the background colour covers the screen around the list;
        // focusable lets the window take back presses.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.setOnDismissListener { onDismissListener?.invoke() }
        return this
    }

    /**
     * notifyDataSetChanged rebinds every row, so a checkedPosition changed after create shows on
     * the radio buttons.
     */
    fun show(anchor: View) {
        (popupWindow.contentView.findViewById<RecyclerView>(R.id.commonRecyclerView).adapter)?.notifyDataSetChanged()
        // Opens below the anchor's bottom-left corner.
        popupWindow.showAsDropDown(anchor)
    }
}

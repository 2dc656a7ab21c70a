/*
 * Shows a full-height side panel over an activity, where the user ticks calendar books grouped as
 * self, shared and colleague, then confirms or clears the choice. The popup hosts a RecyclerView
 * whose grouped adapter reads the CalendarFilterBean list passed to setFilter. The check state
 * lives on each child bean, so row taps, reset and the Ensure button all act on the same objects.
 * While the panel is open the activity window is faded to half alpha, and every dismissal fades it
 * back. The parent view's context must be an Activity, since the window is reached by casting it.
 */
package com.sysator.cicada.todo.calendar.filter

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.singleClick
import com.sysator.cicada.todo.calendar.filter.self.SelfCalendarActivity
import com.sysator.cicada.todo.calendar.filter.share.ShareCalendarActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.calendar_operation_child.view.*
import kotlinx.android.synthetic.main.calendar_operation_header.view.*
import kotlinx.android.synthetic.main.layout_calendar_pop_window_filter.view.*

class CalendarOperationPopWindow private constructor(private val parent: ViewGroup) : View.OnClickListener {

    // Focusable popup sized to its content's width and to full height; it is built once in init
    // and reused for every show.
    private val popupWindow: PopupWindow

    // The same object the RecyclerView holds as its adapter, kept typed so its data list and
    // helpers can be reached without a cast.
    private val adapter: FilterAdapter

    // Assigned inside the with block in init, before adapter is read from it.
    private val recyclerViewFilter: RecyclerView

    // Receives the checked books when Ensure is tapped; if it is null the result is dropped after
    // the panel closes.
    var filterSelectedListener: OnFilterSelectedListener? = null

    // Called first on every dismissal, before the window alpha is restored.
    var onDismissListener: PopupWindow.OnDismissListener? = null

    // Set by show and read by the dismiss listener; when true, the dismiss listener clears the
    // translucent-status flag and resets this to false.
    private var addedTranslucentStatus = false

    init {
        // Inflated against parent for layout params but not attached; the popup window becomes its
        // container.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_calendar_pop_window_filter, parent, false)

        // Both buttons route to onClick, which tells them apart by view id.
        view.txtEnsure.setOnClickListener(this)

        view.txtReset.setOnClickListener(this)

        // The fourth argument makes the window focusable, so an outside tap or the back key
        // dismisses it and runs the listener below.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true).apply {
            animationStyle = R.style.AppTheme_RightPopupWindowAnimation
            isOutsideTouchable = true
            with(contentView) {
                // Lets the panel's content lay out under the status bar so it can span the full
                // screen height.
                systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            // Runs on every dismissal, whether from Ensure, an outside tap or back, so the window
            // restore lives here and not in onClick.
            setOnDismissListener {
                onDismissListener?.onDismiss()
                backgroundAlpha((parent.context as Activity).window, 1.0f)
                if (addedTranslucentStatus) {
                    (parent.context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    addedTranslucentStatus = false
                }
            }
        }

        // recyclerViewFilter is a val, so it is assigned here from the inflated view and then read
        // to obtain the adapter.
        with(popupWindow.contentView.recyclerViewFilter) {
            layoutManager = LinearLayoutManager(context)
            adapter = FilterAdapter(context)
            this@CalendarOperationPopWindow.recyclerViewFilter = this
        }

        adapter = recyclerViewFilter.adapter as FilterAdapter
    }

    // Replaces the whole list in place and redraws it, returning this so the call can chain with
    // newInstance and show. An empty list leaves the panel with no groups.
    fun setFilter(data: ArrayList<CalendarFilterBean>): CalendarOperationPopWindow {
        adapter.datas.clear()
        adapter.datas.addAll(data)
        adapter.notifyDataSetChanged()
        return this
    }

    // Both positions must already exist in datas, or the list access throws; only that one row is
    // rebound.
    fun changFilterItem(groupPosition: Int, childPosition: Int, calendarBook: CalendarBook) {
        adapter.datas[groupPosition].calendarBook[childPosition] = calendarBook
        adapter.changeChild(groupPosition, childPosition)
    }

    // Appends to the end of the group's book list and rebinds the whole group, since its child
    // count changes.
    fun insertFilterItem(groupPosition: Int, calendarBook: CalendarBook) {
        adapter.datas[groupPosition].calendarBook.add(calendarBook)
        adapter.changeGroup(groupPosition)
    }

    fun show() {
        // A second show while the panel is open is ignored, so the fade and the flag check are not
        // repeated.
        if (!popupWindow.isShowing) {
            // Each opening starts at the top of the list.
            recyclerViewFilter.scrollToPosition(0)
            // Fades from the current alpha to 0.5 over 250 ms; dismissal fades back to 1.0.
            backgroundAlpha((parent.context as Activity).window, 0.5f)
            // Only records whether the activity lacked the flag; show() never adds it.
            addedTranslucentStatus = ((parent.context as Activity).window.attributes.flags and
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0
            // Anchored to the right edge of the parent's window with no offset.
            popupWindow.showAtLocation(parent, Gravity.END, 0, 0)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.txtReset -> {
                // Only clears the check marks; the panel stays open and the listener is not
                // called.
                adapter.reset()
            }
            R.id.txtEnsure -> {
                // Uses the CalendarBook type from the calendar package, a different class from the
                // CalendarBook held in the filter beans.
                val checkData = ArrayList<com.sysator.cicada.todo.calendar.CalendarBook>()

                // Walks groups in order, then each group's books in order, so the result keeps
                // list order. For example, if group 0 has books A and B checked and group 1 has C
                // checked, the list is A, B, C, each paired with its group's calendarBookType and
                // its own id. With nothing checked an empty list is still delivered.
                adapter.datas.forEach {
                    it.calendarBook.forEach { child ->
                        if (child.checked) {
                            checkData.add(com.sysator.cicada.todo.calendar.CalendarBook(
                                    it.calendarBookType, child.id
                            ))
                        }
                    }
                }

                // Dismissal happens before the listener runs, so the alpha restore has already
                // started when the caller handles the filter.
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }

                filterSelectedListener?.onFilterSelected(checkData)
            }
        }
    }

    // Animates from the window's current alpha rather than a fixed start, so a fade that begins
    // mid-animation continues from the current value. Each frame writes the same LayoutParams
    // object back so the window applies the new alpha.
    private fun backgroundAlpha(window: Window, alpha: Float) {
        val lp = window.attributes
        val animator = ValueAnimator.ofFloat(lp.alpha, alpha).setDuration(250)
        animator.addUpdateListener { animation ->
            lp.alpha = animation.animatedValue as Float
            window.attributes = lp
        }
        animator.start()
    }

    companion object {
        /**
         * The constructor is private, so this is the only way to build the panel.
         */
        fun newInstance(parent: ViewGroup): CalendarOperationPopWindow {
            return CalendarOperationPopWindow(parent)
        }
    }

    // Inner, so reset can reach the outer adapter field; rows open activities through the
    // adapter's context, which must be a BaseActivity.
    inner class FilterAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {

        /**
         * Check colors indexed by a book's color value; the last entry is used for every unchecked
         * book. A checked book with color 0 to 9 picks its entry, and any value outside that range
         * throws when the row is bound.
         */
        private val colors: ArrayList<Int> by lazy {
            arrayListOf(
                    R.color.color1_927dff,
                    R.color.color2_3195e9,
                    R.color.color3_26bed1,
                    R.color.color4_24b796,
                    R.color.color5_ecc15b,
                    R.color.color6_3fc22e,
                    R.color.color7_ffa64f,
                    R.color.color8_ff7da5,
                    R.color.color9_ff7d7d,
                    R.color.color4b5467
            )
        }

        /**
         * One bean per group; a bean's position in this list decides its header text and which row
         * actions are shown.
         */
        val datas: ArrayList<CalendarFilterBean> = ArrayList()

        override fun getGroupCount(): Int {
            return datas.size
        }

        /**
         * Header and child view types are two distinct layout ids, which lets onViewHolderCreated
         * tell the holders apart.
         */
        override fun getHeaderViewType(groupPosition: Int): Int {
            return R.layout.calendar_operation_header
        }

        override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
            return R.layout.calendar_operation_child
        }

        /**
         * Every group gets a header and none gets a footer.
         */
        override fun hasHeader(groupPosition: Int): Boolean {
            return true
        }

        override fun hasFooter(groupPosition: Int): Boolean {
            return false
        }

        /**
         * Icons are set once when a holder is created rather than on each bind, since they do not
         * depend on the data.
         */
        override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
            when (viewType) {
                R.layout.calendar_operation_header -> {
                    with(viewHolder.containerView.iftHeader) {
                        setIcon(0, 16, R.string.icon_calendar_add)
                    }
                }

                R.layout.calendar_operation_child -> {
                    with(viewHolder.containerView) {
                        iftEdit.setIcon(0, 14, R.string.icon_calendar_setting)
                        iftCheck.setIcon(0, 14, R.string.icon_calendar_setting)
                    }
                }
            }
        }

        // View types are layout ids, so the layout is the view type itself
        override fun getChildLayout(groupPosition: Int): Int {
            return groupPosition
        }

        override fun getHeaderLayout(groupPosition: Int): Int {
            return groupPosition
        }

        override fun getFooterLayout(groupPosition: Int): Int {
            return groupPosition
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return datas[groupPosition].calendarBook.size
        }

        /**
         * Header text and the add action depend only on the group position: 0 is self, 1 is
         * shared, 2 is colleague.
         */
        override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
            when (groupPosition) {
                0 -> {
                    with(holder.containerView) {
                        iftHeader.visibility = View.VISIBLE
                        txtHeaderName.text = mContext.getString(R.string.calendar_self)

                        // Only the self group's header shows the add icon; a tap opens
                        // SelfCalendarActivity with false and the group position.
                        iftHeader.singleClick {
                            (mContext as BaseActivity).startActivityWithTransition(SelfCalendarActivity.newInstance(mContext, false, groupPosition = groupPosition), 5376)
                        }
                    }
                }
                1 -> {
                    with(holder.containerView) {
                        iftHeader.visibility = View.GONE
                        txtHeaderName.text = mContext.getString(R.string.calendar_share)
                    }
                }
                2 -> {
                    with(holder.containerView) {
                        iftHeader.visibility = View.GONE
                        txtHeaderName.text = mContext.getString(R.string.calendar_colleague)
                    }
                }
            }
        }

        override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        }

        /**
         * Rows in all three groups show the check icon, its color and the name the same way; they
         * differ only in the edit action.
         */
        override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
            val groupData = datas[groupPosition]
            val childData = groupData.calendarBook[childPosition]

            // The checked flag picks both the icon and its color. A checked book with color 2
            // takes the third entry of colors, while an unchecked book takes the last entry.
            val iconId = if (childData.checked) R.string.icon_checked else R.string.icon_unchecked
            when (groupPosition) {
                0 -> {
                    with(holder.containerView.iftCheck) {
                        replaceIcon(0, mContext.getString(iconId))
                        setTextColor(ContextCompat.getColor(mContext, if (childData.checked) colors[childData.color] else colors[colors.size - 1]))
                    }
                    with(holder.containerView.tvOperationName) {
                        text = groupData.calendarBook[childPosition].calendarName
                    }
                    with(holder.containerView.iftEdit) {
                        visibility = View.VISIBLE

                        // Opens SelfCalendarActivity with true, the book and both positions.
                        singleClick {
                            (mContext as BaseActivity).startActivityWithTransition(SelfCalendarActivity.newInstance(mContext, true, childData, groupPosition, childPosition), 5377)
                        }
                    }
                    // Flips the flag on the bean itself and rebinds only this row, so the state
                    // survives recycling and is what Ensure later collects.
                    holder.itemView.singleClick {
                        childData.checked = !childData.checked
                        changeChild(groupPosition, childPosition)
                    }
                }
                1 -> {
                    with(holder.containerView.iftCheck) {
                        replaceIcon(0, mContext.getString(iconId))
                        setTextColor(ContextCompat.getColor(mContext, if (childData.checked) colors[childData.color] else colors[colors.size - 1]))
                    }
                    with(holder.containerView.tvOperationName) {
                        text = groupData.calendarBook[childPosition].calendarName
                    }
                    with(holder.containerView.iftEdit) {
                        visibility = View.VISIBLE

                        // Shared books open ShareCalendarActivity with the book and both
                        // positions.
                        singleClick {
                            (mContext as BaseActivity).startActivityWithTransition(ShareCalendarActivity.newInstance(mContext, childData, groupPosition, childPosition), 5378)
                        }
                    }
                    holder.itemView.singleClick {
                        childData.checked = !childData.checked
                        changeChild(groupPosition, childPosition)
                    }
                }
                2 -> {
                    with(holder.containerView.iftCheck) {
                        replaceIcon(0, mContext.getString(iconId))
                        setTextColor(ContextCompat.getColor(mContext, if (childData.checked) colors[childData.color] else colors[colors.size - 1]))
                    }
                    with(holder.containerView.tvOperationName) {
                        text = groupData.calendarBook[childPosition].calendarName
                    }
                    with(holder.containerView.iftEdit) {
                        // Colleague books have no edit action.
                        visibility = View.GONE
                    }
                    holder.itemView.singleClick {
                        childData.checked = !childData.checked
                        changeChild(groupPosition, childPosition)
                    }
                }
            }

        }

        /**
         * Clears every book's flag in all groups and redraws the whole list.
         */
        fun reset() {
            datas.forEach {
                it.calendarBook.forEach { child ->
                    child.checked = false
                }
            }
            this@CalendarOperationPopWindow.adapter.notifyDataSetChanged()
        }
    }

    // Implemented by the caller to receive the checked books when Ensure is tapped.
    interface OnFilterSelectedListener {
        fun onFilterSelected(filter: ArrayList<com.sysator.cicada.todo.calendar.CalendarBook>)
    }
}

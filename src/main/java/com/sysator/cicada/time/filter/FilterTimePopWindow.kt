/*
 * Shows a full-height side panel of filter choices at the end edge of the parent, dims the host
 * Activity window, and hands the chosen filters back as an array. The inner grouped adapter holds
 * all the state. Its data field holds one list per group: group 0 holds the start and end dates,
 * group 1 the preset ranges, and later groups single-choice options. Its selected field maps each
 * group to the chosen child. Callers create it with newInstance, call setFilter before setSelector
 * because setSelector looks up children in the data already loaded, and then call show. Tapping
 * ensure reads the adapter's selection, dismisses the panel and passes the array to the registered
 * listener.
 */
package com.sysator.cicada.time.filter

import android.animation.ValueAnimator
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.util.SparseIntArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.tools.customer.filter.DateUtilsWarap
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * The parent's context is cast to Activity in show and on dismiss, so the parent must live in an
 * Activity. isPower only changes which selector slots setSelector compares.
 */
class FilterTimePopWindow private constructor(private val parent: ViewGroup, private val isPower: Boolean) :
    View.OnClickListener {

    companion object {
        fun newInstance(parent: ViewGroup, isPower: Boolean): FilterTimePopWindow {
            return FilterTimePopWindow(parent, isPower)
        }
    }

    /**
     * Called first when the panel closes, before the window alpha is animated back.
     */
    var onDismissListener: PopupWindow.OnDismissListener? = null

    private val popupWindow: PopupWindow

    private val recyclerView: RecyclerView

    private val adapter: FilterAdapter

    private var filterSelectedListener: OnFilterSelectedListener? = null

    /**
     * Captured by show before dimming, and holds whether the Activity window already had
     * FLAG_TRANSLUCENT_STATUS set.
     */
    private var hadTranslucentStatus = false

    interface OnFilterSelectedListener {
        /**
         * The array has data.size + 1 slots: start date, end date, preset range (id "-1" when
         * none), then one entry for each remaining group.
         */
        fun onFilterSelected(filter: Array<NormalFilter>)
    }

    init {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_pop_window_filter, parent, false)
        view.findViewById<TextView>(R.id.txtEnsure).setOnClickListener(this)
        view.findViewById<TextView>(R.id.txtReset).setOnClickListener(this)
        // A focusable popup, so it takes input while open; its width wraps the content and its
        // height fills the parent.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.animationStyle = R.style.AppTheme_RightPopupWindowAnimation
        popupWindow.isOutsideTouchable = true
        // Lets the panel lay out under the status bar, so its height reaches the top of the
        // screen.
        popupWindow.contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // This undoes what show() changed: the window dims back to full alpha and the translucent
        // status flag is cleared unless the activity already had it. parent.context must be an Activity.
        popupWindow.setOnDismissListener {
            onDismissListener?.onDismiss()
            backgroundAlpha((parent.context as Activity).window, 1.0f);
            if (!hadTranslucentStatus) {
                (parent.context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
        recyclerView = popupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerViewFilter).apply {
            // Three columns: filter chips take one span each and every other row takes all three,
            // per the lookup installed in onAttachedToRecyclerView.
            layoutManager = GridLayoutManager(context, 3)
            // Inside apply this assigns the RecyclerView's adapter, not the outer field; the outer
            // field is filled from it right after.
            adapter = FilterAdapter(context)
        }
        adapter = recyclerView.adapter as FilterAdapter
    }

    fun setFilterSelectedListener(filterSelectedListener: OnFilterSelectedListener) {
        this.filterSelectedListener = filterSelectedListener
    }

    fun setFilter(data: List<List<NormalFilter>>, header: Array<String>): FilterTimePopWindow {
        adapter.set(data, header)
        return this
    }

    /**
     * 设置选择器
     * @params selector 选择器数据
     */
    fun setSelector(selector: Array<NormalFilter>): FilterTimePopWindow {
        // A preset id overrides the dates. For example, id "2" runs initTimeRange(2), the
        // this-month range, and writes its start and end into selector[0] and selector[1]. The id
        // must parse as an Int or toInt throws; an empty id or "-1" keeps the given dates.
        if (selector[2].id.isNotEmpty() && selector[2].id != "-1") {
            initTimeRange(selector[2].id.toInt()).apply {
                selector[0].name = this[0]
                selector[1].name = this[1]
            }
        }
        adapter.setSelector(selector)
        return this
    }

    /**
     * Maps a preset index to a start and end pair. Indexes 0 to 5 match those returned by
     * selectRange, and any other index gives two empty strings. Only the first two entries of the
     * helper's result are copied into the new array.
     */
    private fun initTimeRange(index: Int): Array<String> =
        when (index) {
            0 -> DateUtilsWarap.getTimeRangeToDays()
            1 -> DateUtilsWarap.getTimeRangeThisWeek()
            2 -> DateUtilsWarap.getTimeRangeThisMonth()
            3 -> DateUtilsWarap.getThisQuarter()
            4 -> DateUtilsWarap.getLastQuarter()
            5 -> DateUtilsWarap.getLastYear()
            else -> arrayOf("", "")
        }.let {
            arrayOf(it[0], it[1])
        }

    fun show() {
        // Repeat calls while open do nothing, so the flag and the dimming are captured once per
        // showing.
        if (!popupWindow.isShowing) {
            // Each opening starts at the top of the list.
            recyclerView.scrollToPosition(0)
            hadTranslucentStatus = ((parent.context as Activity).window.attributes.flags and
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
            backgroundAlpha((parent.context as Activity).window, 0.5f)
            popupWindow.showAtLocation(parent, Gravity.END, 0, 0)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.txtEnsure -> {
                // The selection is read before dismiss, which runs the dismiss listener and starts
                // restoring the window alpha; only then is the filter listener told.
                val selector = adapter.getSelector()
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
                filterSelectedListener?.onFilterSelected(selector)
            }
            R.id.txtReset -> {
                // Reset changes only the adapter. The panel stays open and nothing is reported
                // until ensure is tapped.
                adapter.reset()
            }
        }
    }

    /**
     * Animates from the window's current alpha to the target over 250 ms and reassigns the
     * attributes on each frame so the window applies the change. A dismiss in the middle of the
     * dim animates back from whatever alpha had been reached.
     */
    private fun backgroundAlpha(window: Window, bgAlpha: Float) {
        val attributes = window.attributes
        val animator: ValueAnimator = ValueAnimator.ofFloat(attributes.alpha, bgAlpha).setDuration(250)
        animator.addUpdateListener {
            attributes.alpha = it.animatedValue as Float
            window.attributes = attributes
        }
        animator.start()
    }

    inner class FilterAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {
        /**
         * One list per group. Group 0 needs at least two items, the start and end date, whose
         * names are yyyy.MM.dd strings or empty.
         */
        internal val data = ArrayList<List<NormalFilter>>()
        private lateinit var headers: Array<String>

        /**
         * Maps a group position to the chosen child position. A missing key reads as 0, so a group
         * not yet set shows its first child as chosen. In group 1, -1 means a custom date range
         * with no preset highlighted.
         */
        internal val selected = SparseIntArray(10)


        private val lastday: Date by lazy {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MONTH, 1)
            calendar.set(Calendar.DAY_OF_MONTH, 0)
            calendar.time
        }
        private val format: SimpleDateFormat by lazy {
            SimpleDateFormat("yyyy.MM.dd")
        }

        /**
         * 获取选择器数据
         * @return 选择器数据
         */
        fun getSelector(): Array<NormalFilter> {
            // Slots 0 and 1 hold the group 0 date objects themselves, so their names reflect later
            // edits. Slots 2 to 5 take the selected child of groups 1 to 4, and any slot beyond 5
            // is an empty filter.
            return Array(data.size + 1) {
                return@Array when (it) {
                    0 -> data[0][0]
                    1 -> data[0][1]
                    2 -> {
                        // -1 is stored when the dates match no preset and is reported as id "-1"
                        // with an empty name.
                        if (selected[1] == -1) {
                            NormalFilter("-1", "")
                        } else data[1][selected[1]]
                    }
                    3 -> {
                        data[2][selected[2]]
                    }
                    4 -> {
                        data[3][selected[3]]
                    }
                    5 -> {
                        data[4][selected[4]]
                    }
                    else -> NormalFilter("", "")
                }
            }
        }

        internal fun setSelector(selector: Array<NormalFilter>) {
            // Accepts a selector one entry longer than data, as getSelector produces, or exactly
            // data.size long.
            if (data.size != selector.size && data.size != selector.size - 1)
                throw IllegalArgumentException("数据不符")
            // Group 0 is never set here. i walks selector slots from 2, and index is the matching
            // group, so slot 2 maps to group 1.
            for (i in 0 until data.size + 1) {
                if (i == 0 || i == 1) {
                    continue
                }
                val index = i - 1
                val indexOfChild = data[index].indexOfFirst {
                    // Which slot is compared depends on isPower and the selector's length. With
                    // isPower a 5-entry selector is read at index and any other at i; without it a
                    // 4-entry selector is read at index and any other at i.
                    val sel: NormalFilter = if (isPower) {
                        //有权限
                        if (selector.size == 5) {
                            selector[index]
                        } else selector[i]
                    } else {
                        //没有权限
                        if (selector.size == 4) {
                            selector[index]
                        } else selector[i]
                    }
                    // Compared with ==, which calls NormalFilter.equals; the first matching child
                    // wins.
                    return@indexOfFirst sel == it
                }
                // A miss in group 1 while either date name is set means a custom range, stored as
                // -1. Any other miss falls back to child 0.
                if (indexOfChild == -1) {
                    if (i == 2
                        && (selector[0].name.isNotEmpty() || selector[1].name.isNotEmpty())
                    ) {
                        setSelected(index, -1)
                    } else setSelected(index, 0)
                } else setSelected(index, indexOfChild)
            }
        }

        /**
         * Writes the preset range into the two date items. Callers must refresh group 0, as the
         * chip click does through changeDataSet.
         */
        internal fun showTimeRange(index: Int) {
            val range = initTimeRange(index)
            data[0][0].name = range[0]
            data[0][1].name = range[1]
        }

        override fun getGroupCount(): Int {
            return data.size
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return data[groupPosition].size
        }

        override fun hasHeader(groupPosition: Int): Boolean {
            // Empty groups get no header.
            return getChildrenCount(groupPosition) > 0
        }

        override fun hasFooter(groupPosition: Int): Boolean {
            // Only the last group has a footer.
            return groupPosition == groupCount - 1
        }

        override fun getHeaderLayout(groupPosition: Int): Int {
            return groupPosition
        }

        override fun getFooterLayout(groupPosition: Int): Int {
            return groupPosition
        }

        override fun getChildLayout(groupPosition: Int): Int {
            return groupPosition
        }

        override fun getHeaderViewType(groupPosition: Int): Int {
            // Group 1, the presets, gets a spacer instead of a titled header.
            return if (groupPosition != 1) R.layout.header_new_color_case_filter else R.layout.header_space
        }

        override fun getFooterViewType(groupPosition: Int): Int {
            return R.layout.footer_case_filter
        }

        override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
            return if (groupPosition == 0) R.layout.item_new_color_time_select else R.layout.item_new_color_case_filter
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            (recyclerView.layoutManager as? GridLayoutManager)?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Filter chips fill one of the three columns; headers, footers, spacers and
                    // date rows span the full width.
                    return if (getItemViewType(position) == R.layout.item_new_color_case_filter) 1 else 3
                }
            }

            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                var eachSpace: Int = 0
                // Left and right padding at the panel's outer edges.
                var border: Int = WindowUtils.dip2Px(14F)
                var bottom = WindowUtils.dip2Px(10F)

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val lp: RecyclerView.LayoutParams = view.layoutParams as RecyclerView.LayoutParams
                    val position = lp.viewLayoutPosition
                    val adapter = parent.adapter
                    val type = adapter?.getItemViewType(position)
                    val spanCount = 3
                    // Computed before the null check, but spanIndex is only used for chips.
                    val spanIndex = (parent.layoutManager as GridLayoutManager).spanSizeLookup.getSpanIndex(position, spanCount)
                    if (type == null) {
                        return
                    }

                    if (type == R.layout.item_new_color_time_select) {
                        outRect.set(border, 0, border, bottom)
                    } else if (type == R.layout.item_new_color_case_filter) {
                        // Worked example: if dip2Px(24F) returns 72 and dip2Px(14F) returns 42,
                        // then eachSpace is 48. Column 0 gets 42 left and 6 right, column 1 gets
                        // 24 and 24, and column 2 gets 6 and 42. Each column loses 48 px, so the
                        // three stay equal in width.
                        if (eachSpace == 0) {
                            eachSpace = WindowUtils.dip2Px(24F) * 2 / 3
                        }
                        if (spanIndex == 0) {
                            outRect.set(border, 0, eachSpace - border, bottom)
                        }
                        if (spanIndex == 1) {
                            outRect.set(eachSpace / 2, 0, eachSpace / 2, bottom)
                        }
                        if (spanIndex == 2) {
                            outRect.set(eachSpace - border, 0, border, bottom)
                        }
                    }
                }
            })
        }

        override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
            when (viewType) {
                R.layout.item_new_color_case_filter -> {
                    holder.itemView.setOnClickListener {
                        // Positions are resolved at click time from adapterPosition, so the
                        // listener stays correct after rows move.
                        val group = getGroupPositionForPosition(holder.adapterPosition)
                        val child = getChildPositionForPosition(group, holder.adapterPosition)
                        setSelected(group, child)
                        // Choosing a preset rewrites both dates and refreshes the whole list so
                        // the date rows show them.
                        if (group == 1) {
                            showTimeRange(child)
                            changeDataSet()
                        }
                    }
                }
                R.layout.item_new_color_time_select -> {
                    val tvTime: IconFontTextView = holder.containerView.findViewById(R.id.iftTime)
                    // The icon is set once when the holder is created; onBindChildViewHolder fills
                    // in the tvSelectTime text.
                    tvTime.text = ""
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftTime).setIcon(0, 12, mContext.getString(R.string.icon_calendar))
                }
            }
        }

        override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
            when (getHeaderViewType(groupPosition)) {
                R.layout.header_new_color_case_filter -> {
                    // Header text comes from headers at the same index, and set guarantees one
                    // header per group.
                    val tvHeader: TextView = holder.itemView as TextView
                    tvHeader.text = headers[groupPosition]
                }
            }
        }

        override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {

        }

        override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
            when (getChildViewType(groupPosition, childPosition)) {
                R.layout.item_new_color_case_filter -> {
                    val tvFilter: TextView = holder.itemView as TextView
                    tvFilter.text = data[groupPosition][childPosition].name
                    // Only the child equal to the stored selection is activated; -1 activates
                    // none.
                    tvFilter.isActivated = selected[groupPosition] == childPosition
                }
                R.layout.item_new_color_time_select -> {
                    val time = data[groupPosition][childPosition].name
                    val tvSelectTime: TextView = holder.containerView.findViewById(R.id.tvSelectTime)
                    tvSelectTime.text = "${if (childPosition == 0) "开始时间" else "结束时间"}：$time"
                    // The click listener is rebound on each bind and captures that bind's date
                    // string. An empty string opens the picker on today.
                    holder.itemView.setOnClickListener {
                        val parse: DateTime = if (time.isNotEmpty()) {
                            DateTime.parse(time, DateTimeFormat.forPattern("yyyy.MM.dd"))
                        } else {
                            DateTime.now()
                        }
                        showDatePicker(time = parse, channel = groupPosition, type = childPosition)
                    }
                }
            }
        }

        internal fun showDatePicker(time: DateTime, channel: Int, type: Int) {

            // DatePickerDialog months are 0-based and Joda's monthOfYear is 1-based, hence the -1
            // here and the +1 when reading back. No date-set callback is passed; the buttons set
            // below handle the result.
            val datePickerDialog = DatePickerDialog(mContext, null, time.year, time.monthOfYear - 1, time.dayOfMonth)
            // When the other date is set, the start picker can't go past the end date and the end
            // picker can't go before the start date.
            if (type == 0 && data[channel][1].name.isNotEmpty()) {
                DateTime.parse(data[channel][1].name, DateTimeFormat.forPattern("yyyy.MM.dd")).also {
                    datePickerDialog.datePicker.maxDate = it.millis
                }
            } else if (type == 1 && data[channel][0].name.isNotEmpty()) {
                DateTime.parse(data[channel][0].name, DateTimeFormat.forPattern("yyyy.MM.dd")).also {
                    datePickerDialog.datePicker.minDate = it.millis
                }
            }

            val listener = DialogInterface.OnClickListener { di, i ->
                di.dismiss()
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    val datePicker = (di as DatePickerDialog).datePicker
                    // The picked day replaces the year, month and day of the opening DateTime and
                    // is stored as yyyy.MM.dd; picker month 0 is stored as 01.
                    data[channel][type].name = time.withYear(datePicker.year).withMonthOfYear(datePicker.month + 1).withDayOfMonth(datePicker.dayOfMonth).toString("yyyy.MM.dd")
                    changeGroup(0)
                    // The preset highlight follows the new dates. A pair matching this week
                    // selects 1, and a pair matching no preset selects -1.
                    selected.put(1, selectRange(data[0][0].name, data[0][1].name))
                    changeChildren(1)

                }
            }
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener)
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener)

            datePickerDialog.setMessage("请选择日期")
            datePickerDialog.show()

        }

        /**
         * Returns the preset index whose range equals the dates, using the same indexes as
         * initTimeRange. Both dates empty, or a pair that isCurrentDays accepts, gives 0; a pair
         * matching no preset gives -1.
         */
        internal fun selectRange(startTime: String, endTime: String): Int {
            return when {
                (startTime != "" || endTime != "") && !DateUtilsWarap.isCurrentDays(startTime, endTime) -> when {
                    DateUtilsWarap.isTimeRangeThisWeek(startTime, endTime) -> 1
                    DateUtilsWarap.isTimeRangeThisMonth(startTime, endTime) -> 2
                    DateUtilsWarap.isThisQuarter(startTime, endTime) -> 3
                    DateUtilsWarap.isLastQuarter(startTime, endTime) -> 4
                    DateUtilsWarap.isLastYear(startTime, endTime) -> 5
                    else -> -1
                }
                else -> 0
            }
        }

        /**
         * Called as adapter.set(data, header). It clears every selection, so each group starts on
         * child 0 until setSelector runs.
         */
        internal operator fun set(items: List<List<NormalFilter>>, headers: Array<String>) {
            if (items.size != headers.size)
                throw IllegalArgumentException("数据不符")
            data.clear()
            data.addAll(items);
            this@FilterAdapter.headers = headers
            selected.clear()
            changeDataSet()
        }

        /**
         * Group 0 gets this month's dates and group 1 selects child 2, the index initTimeRange
         * maps to this month, so the dates and the highlight agree. Every other group goes to
         * child 0.
         */
        internal fun reset() {
            for (i in 0 until data.size) {
                when (i) {
                    0 -> {
                        data[0][0].name = DateUtilsWarap.getTimeRangeThisMonth()[0]
                        data[0][1].name = DateUtilsWarap.getTimeRangeThisMonth()[1]
                        changeChildren(0)
                    }
                    1 -> {
                        setSelected(i, 2)
                    }
                    else -> {
                        setSelected(i, 0)
                    }
                }
            }
        }

        /**
         * Refreshes both the old and the new child so the highlight moves from one chip to the
         * other.
         */
        internal fun setSelected(group: Int, child: Int) {
            val temp = selected[group]
            selected.put(group, child)
            changeChild(group, temp)
            changeChild(group, child)
        }

    }
}

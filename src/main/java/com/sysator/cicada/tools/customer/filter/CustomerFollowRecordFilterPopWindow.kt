/*
 * Shows a full-height filter panel that slides in from the right edge of an Activity and dims the
 * window behind it while it is open. The panel is a grouped three-column grid: group 0 holds
 * preset date ranges, groups 1 and 2 each hold a single start or end date row edited through a
 * date picker, and any later groups are plain option lists. Callers build it with newInstance,
 * call setFilter, then optionally setSelector, then show. The adapter's option rows and its
 * per-group SparseIntArray hold the selection, and row clicks, the date picker, setSelector and
 * reset all change them. Picking a preset writes its dates into the date rows, and picking dates
 * re-derives the preset, so the two stay in step. The confirm button checks the custom range,
 * closes the panel and hands one NormalFilter per group to the listener.
 */
package com.sysator.cicada.tools.customer.filter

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

import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * 客户详情-跟进筛选
 */
class CustomerFollowRecordFilterPopWindow private constructor(private val parent: ViewGroup) : View.OnClickListener {

    /**
     * Outside listener; the popup's own dismiss handler calls it before restoring the window
     * alpha.
     */
    private var onDismissListener: PopupWindow.OnDismissListener? = null

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener) {
        onDismissListener = listener
    }

    /**
     * Built in init with wrap-content width, full height and focusable set to true, so it takes
     * touches and the back key while open.
     */
    private val popupWindow: PopupWindow

    private val recyclerView: RecyclerView

    private val adapter: FilterAdapter

    private var filterSelectedListener: OnFilterSelectedListener? = null

    /**
     * Captured in show(); on dismiss the translucent-status flag is cleared only when it was
     * absent at that point.
     */
    private var hadTranslucentStatus = false

    /**
     * Receives an array with one entry per group, in group order, built by the adapter's selector
     * getter.
     */
    interface OnFilterSelectedListener {
        fun onFilterSelected(filter: Array<NormalFilter>)
    }

    init {
        // Inflated with parent for layout params but not attached to it; the PopupWindow becomes
        // the owner of this view.
        val popLayout = LayoutInflater.from(parent.context).inflate(R.layout.layout_new_color_pop_window_filter, parent, false)

        val txtEnsure: TextView = popLayout.findViewById(R.id.txtEnsure)
        txtEnsure.setOnClickListener(this)

        val txtReset: TextView = popLayout.findViewById(R.id.txtReset)
        txtReset.setOnClickListener(this)

        // Full height with Gravity.END in show() makes the panel a right-hand drawer.
        popupWindow = PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        with(popupWindow) {
            animationStyle = R.style.AppTheme_RightPopupWindowAnimation
            isOutsideTouchable = true

            val contentView = popupWindow.contentView
            // Lays the panel out as if the status bar were absent while keeping insets stable, so
            // the full-height content can extend under it.
            contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Restores full window alpha and clears the translucent status flag (unless the
            // activity already had it) once the popup closes. parent.context must be an Activity
            // for these casts.
            setOnDismissListener {
                this@CustomerFollowRecordFilterPopWindow.onDismissListener?.onDismiss()

                //改变透明度
                backgroundAlpha((parent.context as Activity).window, 1f)
                //取消透明度
                if (!hadTranslucentStatus) {
                    (parent.context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
            }
        }

        val contentView = popupWindow.contentView
        recyclerView = contentView.findViewById(R.id.recyclerViewFilter)

        // Three columns; the span lookup set in onAttachedToRecyclerView gives option cells one
        // span and every other row all three.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)

        recyclerView.adapter = FilterAdapter(recyclerView.context)

        // The same instance as recyclerView.adapter, kept as a typed field.
        adapter = recyclerView.adapter as FilterAdapter
    }

    fun setFilterSelectedListener(filterSelectedListener: OnFilterSelectedListener) {
        this.filterSelectedListener = filterSelectedListener
    }

    /**
     * data and header must be the same length or adapter.set throws; it also clears the selection,
     * so call it before setSelector. Returns this for chaining.
     */
    fun setFilter(data: List<List<NormalFilter>>, header: Array<String>): CustomerFollowRecordFilterPopWindow {
        adapter.set(data, header)
        return this
    }

    /**
     * The adapter throws unless selector has as many entries as the filter data, and at least
     * three are indexed here. For example, id "3" calls initTimeRange(3), and the last-7-days
     * strings are written into the names of entries 1 and 2.
     */
    fun setSelector(selector: Array<NormalFilter>): CustomerFollowRecordFilterPopWindow {
        // A non-empty id other than -1 must parse as an Int. It picks a preset from initTimeRange,
        // whose dates overwrite the names of entries 1 and 2 before the adapter sees them.
        if (selector[0].id.isNotEmpty() && selector[0].id != "-1") {
            val (startTime, endTime) = initTimeRange(selector[0].id.toInt())
            selector[1].name = startTime
            selector[2].name = endTime
        }
        // The adapter uses entries 1 and 2 only to decide group 0 when entry 0 is not among its
        // options; it does not copy them into its own date rows.
        adapter.setSelector(selector)
        return this
    }

    /**
     * Turns a group 0 child position into start and end strings from DateUtilsWarap. Both 0 and
     * unknown values give two empty strings, meaning no range. The case order matches the return
     * values of the adapter's selectRange, so a preset and its dates map back to each other.
     */
    private fun initTimeRange(state: Int): Pair<String, String> {
        val (startTime, endTime) = when (state) {
            0 -> arrayOf("", "")
            1 -> DateUtilsWarap.getTimeRangeToDays()
            2 -> DateUtilsWarap.getTimeRange_1_Days()
            3 -> DateUtilsWarap.getTimeRange_7_Days()
            4 -> DateUtilsWarap.getTimeRange_30_Days()
            5 -> DateUtilsWarap.getTimeRangeThisWeek()
            6 -> DateUtilsWarap.getTimeRangeThisMonth()
            else -> arrayOf("", "")
        }
        return Pair(startTime, endTime)
    }

    /**
     * Does nothing while already showing. The flag is read before dimming so that dismissal knows
     * whether to clear it, and the list is scrolled back to the top each time the panel opens.
     */
    fun show() {
        if (!popupWindow.isShowing) {
            recyclerView.scrollToPosition(0)
            hadTranslucentStatus = ((parent.context as Activity).window.attributes.flags and
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
            backgroundAlpha((parent.context as Activity).window, 0.5f)
            popupWindow.showAtLocation(parent, Gravity.END, 0, 0)
        }
    }

    /**
     * Confirm builds a fresh selector from the adapter. An entry 0 with id "-1" means no preset is
     * highlighted, so both custom dates must be filled; otherwise a toast is shown and the panel
     * stays open. The listener runs after dismiss, so the dismiss handler has already run. Reset
     * only changes the adapter; it neither closes the panel nor notifies the listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.txtEnsure -> {
                val selector = adapter.selector
                if (selector[0].id == "-1") {
                    if (selector[1].name.isNullOrEmpty()) {
                        ToastUtils.showToast("请选择开始时间")
                        return
                    }

                    if (selector[2].name.isNullOrEmpty()) {
                        ToastUtils.showToast("请选择结束时间")
                        return
                    }
                }

                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }

                filterSelectedListener?.onFilterSelected(selector)
            }
            R.id.txtReset -> {
                adapter.reset()
            }
        }
    }

    //渐变改变Activity窗口的透明度
    private fun backgroundAlpha(window: Window, alphaValue: Float) {
        // Animates from the current alpha to the target over 250 ms. Each frame writes the same
        // LayoutParams object back to the window so the change takes effect.
        val lp = window.attributes
        val alpha = ValueAnimator.ofFloat(lp.alpha, alphaValue).setDuration(250)
        alpha.addUpdateListener { valueAnimator -> lp.alpha = valueAnimator.animatedValue as Float
            window.attributes = lp
        }
        alpha.start()
    }

    /**
     * Inner so that showTimeRange can call the popup's initTimeRange.
     */
    inner class FilterAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {
        /**
         * One list per group. Groups 1 and 2 are read only at index 0, whose name holds the date
         * text, either empty or in yyyy.MM.dd form.
         */
        private val data = ArrayList<List<NormalFilter>>()

        /**
         * Assigned by set(); headers are bound only after that.
         */
        private lateinit var headers: Array<String>

        /**
         * Maps a group to its selected child index. get returns 0 for a missing key, so every
         * group reads as its first child until changed, and -1 in group 0 marks a custom range.
         */
        private val selected = SparseIntArray(10)

        /**
         * Example: with group 0 mapped to -1, entry 0 becomes the placeholder with id "-1", while
         * entries 1 and 2 are data[1][0] and data[2][0] through the default index 0, carrying the
         * dates.
         */
        val selector: Array<NormalFilter>
            get() = Array(data.size) {
                val selectedIndex = selected[it]
                val group = data[it]
                if (selectedIndex < 0 || selectedIndex >= group.size) {
                    NormalFilter("-1", "无")
                } else {
                    data[it][selectedIndex]
                }
            }

        /**
         * Skips groups 1 and 2 and finds every other entry among its group's options with indexOf,
         * so it relies on NormalFilter equality. When no match is found, group 0 falls to -1 if
         * either date has text and to 0 otherwise; other groups fall to 0.
         */
        internal fun setSelector(selector: Array<NormalFilter>) {
            if (data.size != selector.size) {
                throw IllegalArgumentException("数据不符")
            }

            data.indices.forEach {
                if (it == 1 || it == 2) {
                    //自定义时间分组跳过
                    return@forEach
                }
                val children = data[it]
                val index = children.indexOf(selector[it])

                if (index == -1) {
                    if (it == 0) {
                        if (selector[1].name.isNotEmpty()) {
                            setSelected(it, -1)
                        } else if (selector[2].name.isNotEmpty()) {
                            setSelected(it, -1)
                        } else {
                            setSelected(it, 0)
                        }
                    } else {
                        setSelected(it, 0)
                    }
                } else {
                    setSelected(it, index)
                }

            }
        }

        /**
         * Fills both date rows from a preset without notifying the list; the caller refreshes.
         * Position 0 or an unknown position empties both rows.
         */
        fun showTimeRange(state: Int) {
            val timeRange = initTimeRange(state)

            data[1][0].name = timeRange.first
            data[2][0].name = timeRange.second
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)

            if (recyclerView.layoutManager is GridLayoutManager) {
                (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val itemViewType = getItemViewType(position)

                        return if (itemViewType == R.layout.item_new_color_case_filter) 1 else 3
                    }
                }
            }

            // The offsets give every option cell the same total horizontal inset, so the three
            // columns come out equal. For example, at 3 px per dp, border is 42 and eachSpace is
            // 48: column 0 gets 42 and 6, column 1 gets 24 and 24, and column 2 gets 6 and 42,
            // each adding up to 48.
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                private var eachSpace = 0
                private var border = WindowUtils.dip2Px(14f)
                private var bottom = WindowUtils.dip2Px(10f)

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)

                    val holderPosition = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition

                    val itemViewType = parent.adapter?.getItemViewType(holderPosition)

                    val layoutManager = parent.layoutManager as GridLayoutManager

                    // Column of this item within the three-span row.
                    val spanIndex = layoutManager.spanSizeLookup.getSpanIndex(holderPosition, 3)

                    if (itemViewType != null && itemViewType == R.layout.item_new_color_time_select) {
                        outRect.set(border, 0, border, bottom)
                    } else if (itemViewType != null && itemViewType == R.layout.item_new_color_case_filter) {
                        if (eachSpace == 0) {
                            eachSpace = (WindowUtils.dip2Px(24f)) * 2 / 3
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

        override fun getGroupCount(): Int {
            return data.size
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return data[groupPosition].size
        }

        /**
         * Groups with no children get no header.
         */
        override fun hasHeader(groupPosition: Int): Boolean {
            return getChildrenCount(groupPosition) > 0
        }

        /**
         * Only the last group shows a footer.
         */
        override fun hasFooter(groupPosition: Int): Boolean {
            return groupPosition == groupCount - 1
        }

        /**
         * Listeners are attached once per holder and resolve the position when clicked, so
         * recycled holders map to their current row. A click in group 0 also rewrites both date
         * rows, which is why the whole list is refreshed. The calendar icon on date rows is set
         * once here.
         */
        override fun onViewHolderCreated(holder: com.branezo.recyclerviewhelper.adapter.CacheViewHolder, layoutResId: Int) {
            with(holder) {
                when (layoutResId) {
                    R.layout.item_new_color_case_filter -> {
                        itemView.setOnClickListener {
                            val groupPosition = getGroupPositionForPosition(holder.adapterPosition)
                            val childPosition = getChildPositionForPosition(groupPosition, holder.adapterPosition)
                            setSelected(groupPosition, childPosition)
                            if (groupPosition == 0) {
                                showTimeRange(childPosition)
                                changeDataSet()
                            }
                        }
                    }
                    R.layout.item_new_color_time_select -> {
                        val ift: IconFontTextView = containerView.findViewById(R.id.iftTime)
                        ift.text = ""
                        val iftTime: IconFontTextView = containerView.findViewById(R.id.iftTime)
                        iftTime.setIcon(0, 12, mContext.getString(R.string.icon_calendar))
                    }
                }
            }
        }

        /**
         * The header_space headers of groups 1 and 2 have no binding.
         */
        override fun onBindHeaderViewHolder(holder: com.branezo.recyclerviewhelper.adapter.CacheViewHolder, groupPosition: Int) {
            when (getHeaderViewType(groupPosition)) {
                R.layout.header_new_color_case_filter -> {
                    val txtHeader = holder.itemView as TextView
                    txtHeader.text = headers[groupPosition]
                }
            }
        }

        override fun onBindFooterViewHolder(holder: com.branezo.recyclerviewhelper.adapter.CacheViewHolder, groupPosition: Int) {
        }

        override fun onBindChildViewHolder(holder: com.branezo.recyclerviewhelper.adapter.CacheViewHolder, groupPosition: Int, childPosition: Int) {
            val itemLayoutId = getChildViewType(groupPosition, childPosition)

            when (itemLayoutId) {
                R.layout.item_new_color_case_filter -> {
                    val txtItem = holder.itemView as TextView
                    txtItem.text = data[groupPosition][childPosition].name
                    // The activated state marks the selected cell; a selection of -1 highlights
                    // none.
                    txtItem.isActivated = selected[groupPosition] == childPosition
                }
                R.layout.item_new_color_time_select -> {
                    val name = data[groupPosition][childPosition].name
                    val txtItem: TextView = holder.containerView.findViewById(R.id.tvSelectTime)
                    val timeType = if (groupPosition == 1) "开始时间" else "结束时间"
                    txtItem.text = "$timeType：$name"

                    // Rebound on every bind and captures the name as it was at that time. The text
                    // is parsed as yyyy.MM.dd, and an empty row opens the picker on today.
                    holder.itemView.setOnClickListener {
                        val time = if (name.isNotEmpty()) {
                            DateTime.parse(name, DateTimeFormat.forPattern("yyyy.MM.dd"))
                        } else {
                            DateTime.now()
                        }
                        showDatePicker(time, groupPosition, childPosition)
                    }
                }
            }
        }

        /**
         * Joda months run 1 to 12 while the picker uses 0 to 11, so month 3 opens at picker index
         * 2. Limits from the other row stop the start date from passing the end date, and the end
         * date from coming before the start.
         */
        fun showDatePicker(time: DateTime, groupPosition: Int, childPosition: Int) {
            val datePickerDialog = DatePickerDialog(mContext, null,
                    time.year, time.monthOfYear.minus(1), time.dayOfMonth)

            if (groupPosition == 1 && data[2][0].name.isNotEmpty()) {
                datePickerDialog.datePicker.maxDate = DateTime.parse(data[2][0].name,
                        DateTimeFormat.forPattern("yyyy.MM.dd")).millis
            } else if (groupPosition == 2 && data[1][0].name.isNotEmpty()) {
                datePickerDialog.datePicker.minDate = DateTime.parse(data[1][0].name,
                        DateTimeFormat.forPattern("yyyy.MM.dd")).millis

            }
            // Confirming writes the chosen date, refreshes its group and re-derives group 0 from
            // both dates. A range that equals a preset highlights that preset; any other gives -1,
            // which makes confirm require both dates.
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定") { dialog, which ->
                dialog.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val picker = (dialog as DatePickerDialog).datePicker
                    data[groupPosition][childPosition].name = time.withYear(picker.year)
                            .withMonthOfYear(picker.month + 1).withDayOfMonth(picker.dayOfMonth)
                            .toString("yyyy.MM.dd")

                    changeGroup(groupPosition)

                    selected.put(0, selectRange(data[1][0].name, data[2][0].name))
                    changeChildren(0)
                }
            }

            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { dialog, which ->
                dialog.dismiss()
            }
            datePickerDialog.setMessage("请选择日期")

            datePickerDialog.show()
        }

        /**
         * Checks the presets in a fixed order and returns the first match; two empty strings give
         * 0, and no match gives -1.
         */
        fun selectRange(startTime: String, endTime: String): Int {
            return if (startTime == "" && endTime == "") {
                0
            } else if (DateUtilsWarap.isCurrentDays(startTime, endTime)) {
                1
            } else if (DateUtilsWarap.isYesterday(startTime, endTime)) {
                2
            } else if (DateUtilsWarap.isTimeRange_7_Days(startTime, endTime)) {
                3
            } else if (DateUtilsWarap.isTimeRange_30_Days(startTime, endTime)) {
                4
            } else if (DateUtilsWarap.isTimeRangeThisWeek(startTime, endTime)) {
                5
            } else if (DateUtilsWarap.isTimeRangeThisMonth(startTime, endTime)) {
                6
            } else {
                -1
            }
        }

        /**
         * View types are the layout ids themselves, so this and the other layout getters return
         * them unchanged.
         */
        override fun getHeaderLayout(viewType: Int): Int {
            return viewType
        }

        override fun getHeaderViewType(groupPosition: Int): Int {
            return if (groupPosition == 1 || groupPosition == 2) R.layout.header_space else R.layout.header_new_color_case_filter
        }

        override fun getFooterLayout(viewType: Int): Int {
            return viewType
        }

        override fun getFooterViewType(groupPosition: Int): Int {
            return R.layout.footer_case_filter
        }

        override fun getChildLayout(viewType: Int): Int {
            return viewType
        }

        override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
            return if (groupPosition == 1 || groupPosition == 2) R.layout.item_new_color_time_select else R.layout.item_new_color_case_filter
        }


        /**
         * Replaces the groups and headers, then clears the selection so every group reads as index
         * 0, and redraws everything.
         */
        internal operator fun set(data: List<List<NormalFilter>>, headers: Array<String>) {
            if (data.size != headers.size) {
                throw IllegalArgumentException("数据不符")
            }

            this.data.clear()
            this.data.addAll(data)

            this.headers = headers

            selected.clear()
            changeDataSet()
        }

        /**
         * Empties both date rows and selects the first child of every other group; for group 0
         * that is position 0, the same value selectRange gives for two empty dates.
         */
        internal fun reset() {
            data.indices.forEach {
                if (it == 1 || it == 2) {
                    data[it][0].name = ""
                    changeChildren(it)
                } else {
                    setSelected(it, 0)
                }
            }
        }

        /**
         * Redraws both the old and the new child so the highlight moves.
         */
        internal fun setSelected(group: Int, position: Int) {
            val selectedIndex = selected[group]
            selected.put(group, position)

            changeChild(group, selectedIndex)
            changeChild(group, position)
        }
    }

    companion object {
        /**
         * The only way to construct the popup; show and dismissal cast parent's context to
         * Activity.
         */
        fun newInstance(parent: ViewGroup): CustomerFollowRecordFilterPopWindow {
            return CustomerFollowRecordFilterPopWindow(parent)
        }
    }

}

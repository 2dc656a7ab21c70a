/*
 * Shows a popup of grouped filter choices at the end edge of a parent view and dims the activity
 * window while it is open. The chosen values go back through a listener. Callers use newInstance,
 * then setFilter, optionally setSelector, then show. The inner adapter keeps one selected child
 * index per group. Group 1 is a preset time range, and groups 2 and 3 each hold one item whose
 * name is a yyyy.MM.dd start or end date. Choosing a preset fills those dates, and picking dates
 * by hand maps back to a preset index or to -1 for a custom range.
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

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * The parent's context is cast to Activity on show and on dismiss, so the parent must belong to an
 * activity.
 */
class CustomerFilterPopWindow private constructor(private val parent: ViewGroup) : View.OnClickListener {
    private val popupWindow: PopupWindow
    private val recyclerView: RecyclerView
    private val adapter: FilterAdapter

    private var onDismissListener: PopupWindow.OnDismissListener? = null
    /**
     * Written by show from the window flags before dimming, and read by the dismiss listener.
     */
    private var hadTranslucentStatus = false

    fun setOnDismissListener(listener: PopupWindow.OnDismissListener) {
        onDismissListener = listener
    }
    private var filterSelectedListener: OnFilterSelectedListener? = null

    fun setFilterSelectedListener(filterSelectedListener: OnFilterSelectedListener) {
        this.filterSelectedListener = filterSelectedListener
    }

    init {
        val inflatedView = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_new_color_pop_window_filter, parent, false)
        val txtEnsure = inflatedView.findViewById<TextView>(R.id.txtEnsure)
        txtEnsure.setOnClickListener(this)
        val txtReset = inflatedView.findViewById<TextView>(R.id.txtReset)
        txtReset.setOnClickListener(this)

        // The width wraps the content and the height fills the parent. Focusable together with
        // isOutsideTouchable lets a touch outside close the popup.
        val pw = PopupWindow(inflatedView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        pw.animationStyle = R.style.AppTheme_RightPopupWindowAnimation
        pw.isOutsideTouchable = true
        val contentView = pw.contentView
        // Lets the panel's content lay out under the status bar area.
        contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Undoes what show() did: the window fades back to full opacity. The translucent status
        // flag is cleared unless the activity already had it.
        pw.setOnDismissListener { onDismissListener?.onDismiss()
            val window = (parent.context as Activity).window
            backgroundAlpha(window, 1.0f)
            if (!hadTranslucentStatus) {
                (parent.context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }

        popupWindow = pw
        val contentView1 = popupWindow.contentView
        val recyclerViewFilter = contentView1.findViewById<RecyclerView>(R.id.recyclerViewFilter)
        // Three columns: each filter chip takes one. The span lookup set in
        // onAttachedToRecyclerView widens every other row to all three columns.
        recyclerViewFilter.layoutManager = GridLayoutManager(recyclerViewFilter.context, 3)
        recyclerViewFilter.adapter = FilterAdapter(recyclerViewFilter.context)
        recyclerView = recyclerViewFilter
        val adapter = recyclerView.adapter
        this.adapter = adapter as FilterAdapter
    }

    /**
     * Replaces all groups and clears every selection. The data and the header must have the same
     * size, or the adapter throws.
     */
    fun setFilter(data: List<List<NormalFilter>>, header: Array<String>): CustomerFilterPopWindow {
        adapter.set(data, header)
        return this
    }

    /**
     * Expects at least four entries, indexed like the adapter's groups. When group 1 holds a
     * preset id, the id is parsed as a preset index, and its range is written into the names of
     * entries 2 and 3 before the adapter matches the entries to its children. An id of -1 keeps
     * the given dates as a custom range.
     */
    fun setSelector(selector: Array<NormalFilter>): CustomerFilterPopWindow {
        if (selector[1].id.isNotEmpty() && selector[1].id != "-1") {
            val timeRanges = initTimeRange(selector[1].id.toInt())
            selector[2].name = timeRanges[0]
            selector[3].name = timeRanges[1]
        }
        adapter.setSelector(selector)
        return this
    }

    /**
     * Turns a preset index into a start string and an end string from DateUtilsWarap. Index 0 and
     * any unknown index give two empty strings, which the date rows show as unset.
     */
    private fun initTimeRange(indexSelected: Int): Array<String> {
        val timeRanges = when (indexSelected) {
            0 -> arrayOf("", "")
            1 -> DateUtilsWarap.getTimeRangeToDays()
            2 -> DateUtilsWarap.getTimeRange_1_Days()
            3 -> DateUtilsWarap.getTimeRange_7_Days()
            4 -> DateUtilsWarap.getTimeRange_30_Days()
            5 -> DateUtilsWarap.getTimeRangeThisWeek()
            6 -> DateUtilsWarap.getTimeRangeThisMonth()
            else -> arrayOf("", "")
        }
        return arrayOf(timeRanges[0], timeRanges[1])
    }

    /**
     * Does nothing while the popup is already showing. Each show scrolls back to the top, records
     * whether the status bar was already translucent so dismiss can restore it, and fades the
     * window to half opacity.
     */
    fun show() {
        if (!popupWindow.isShowing) {
            recyclerView.scrollToPosition(0)
            val window = (parent.context as Activity).window
            hadTranslucentStatus = (window.attributes.flags and
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
            backgroundAlpha(window, 0.5f)
            popupWindow.showAtLocation(parent, Gravity.END, 0, 0)
        }
    }

    /**
     * With a custom range (group 1 reads -1), ensure only proceeds when both date names are set,
     * and it shows a toast for the first missing one. It then dismisses, which runs the restore in
     * the dismiss listener, and passes the selection on.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.txtEnsure -> {
                val selector = adapter.getSelector()
                if (selector[1].id == "-1") {
                    val startDate = selector[2].name
                    if (startDate == null || startDate.isEmpty()) {
                        ToastUtils.showToast("请选择开始时间")
                        return
                    }
                    val endDate = selector[3].name
                    if (endDate == null || endDate.isEmpty()) {
                        ToastUtils.showToast("请选择结束时间")
                        return
                    }
                }
                if (popupWindow.isShowing) {
                    popupWindow.dismiss()
                }
                if (filterSelectedListener != null) {
                    filterSelectedListener!!.onFilterSelected(selector)
                }
            }
            R.id.txtReset -> adapter.reset()
        }
    }

    /**
     * Animates the window alpha from its current value to the target over 250 ms. The attributes
     * are reassigned on every frame, because changing the fetched object alone does not update the
     * window.
     */
    private fun backgroundAlpha(window: Window, alpha: Float) {
        val lp = window.attributes
        val valueAnimator = ValueAnimator.ofFloat(lp.alpha, alpha).setDuration(250)
        valueAnimator.addUpdateListener { animation ->
            lp.alpha = animation.animatedValue as Float
            window.attributes = lp
        }
        valueAnimator.start()
    }

    interface OnFilterSelectedListener {
        fun onFilterSelected(filter: Array<NormalFilter>)
    }

    inner class FilterAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {

        /**
         * One list of NormalFilter per group. A group's position is its index in this list.
         */
        private val data = ArrayList<List<NormalFilter>>()
        private lateinit var headers: Array<String>

        /**
         * Maps a group position to its selected child index. A missing key reads as 0, so after a
         * clear every group selects its first child. The value -1 marks a custom range in group 1.
         */
        private val selected = SparseIntArray(10)

        @Suppress("UNCHECKED_CAST")
        fun getSelector(): Array<NormalFilter> {
            val length = data.size
            val filters = arrayOfNulls<NormalFilter>(length)
            for (i in 0 until length) {
                val selectIndex = selected.get(i)
                val children = data[i]
                val childSize = children.size
                if (selectIndex < 0 || childSize <= selectIndex) {
                    filters[i] = NormalFilter("-1", "无")
                } else {
                    val child = children[selectIndex]
                    filters[i] = child
                }
            }
            return filters as Array<NormalFilter>
        }

        /**
         * Throws when the sizes differ. Each entry is matched by equality to a child of its group,
         * and groups 2 and 3 are skipped. An unmatched group 1 entry becomes custom (-1) if either
         * date name is set. Any other unmatched entry falls back to the first child.
         */
        internal fun setSelector(selector: Array<NormalFilter>) {
            if (data.size != selector.size) throw IllegalArgumentException("数据不符")
            val groupCount = data.size
            for (groupIndex in 0 until groupCount) {
                //Range Default
                if (groupIndex == 2 || groupIndex == 3) continue

                val children = data[groupIndex]
                val index = children.indexOfFirst { it == selector[groupIndex] }
                if (index == -1) {
                    if (groupIndex == 1) {
                        //查看是否自选时间段
                        val startTime = selector[2].name
                        if (!startTime.isNullOrEmpty()) {
                            setSelected(groupIndex, -1)
                            continue
                        }
                        val endTime = selector[3].name
                        if (!endTime.isNullOrEmpty()) {
                            setSelected(groupIndex, -1)
                            continue
                        }
                    }
                    setSelected(groupIndex, 0)
                } else {
                    setSelected(groupIndex, index)
                }
            }
        }

        /**
         * Copies the preset's start and end into the single date items of groups 2 and 3. The
         * caller refreshes the views.
         */
        fun showTimeRange(indexSelected: Int) {
            val timeRanges : Array<String> = initTimeRange(indexSelected)
            data[2][0].name = timeRanges[0]
            data[3][0].name = timeRanges[1]
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            if (recyclerView.layoutManager is GridLayoutManager) {
                val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager
                // View types are layout ids, so the layout is compared directly. Headers, footers
                // and date rows span the full width.
                gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val viewType = this@FilterAdapter.getItemViewType(position)
                        return if (viewType == R.layout.item_new_color_case_filter) 1 else 3
                    }
                }
            }
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {

                // Computed lazily on the first chip, where 0 means not yet computed.
                var eachSpace: Int = 0
                var border = WindowUtils.dip2Px(14f)
                var bottom = WindowUtils.dip2Px(10f)


                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                    val adapter = parent.adapter
                    var itemViewType: Int? = null
                    if (adapter != null) itemViewType = adapter.getItemViewType(position)
                    val spanIndex = (parent.layoutManager as GridLayoutManager).spanSizeLookup.getSpanIndex(position, 3)

                    // Date rows get the outer border on both sides plus the shared bottom gap.
                    if (itemViewType != null && itemViewType == R.layout.item_new_color_time_select) {
                        outRect.set(border, 0, border, bottom)
                        return
                    }

                    // Headers and footers keep zero offsets.
                    if (itemViewType == null || itemViewType != R.layout.item_new_color_case_filter) {
                        return
                    }

                    if (eachSpace == 0) eachSpace = 2 * WindowUtils.dip2Px(24f) / 3

                    // Each chip loses eachSpace in total, so the three columns stay equally wide.
                    // If dip2Px(24f) gave 72 and dip2Px(14f) gave 42, eachSpace is 48. The left
                    // chip then gets 42 and 6, the middle 24 and 24, and the right 6 and 42, each
                    // summing to 48.
                    if (spanIndex == 0) outRect.set(border, 0, eachSpace - border, bottom)
                    if (spanIndex == 1) outRect.set(eachSpace / 2, 0, eachSpace / 2, bottom)
                    if (spanIndex == 2) outRect.set(eachSpace - border, 0, border, bottom)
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
         * Groups without children get no header.
         */
        override fun hasHeader(groupPosition: Int): Boolean {
            return getChildrenCount(groupPosition) > 0
        }

        /**
         * Only the last group has a footer, and onBindFooterViewHolder binds nothing into it.
         */
        override fun hasFooter(groupPosition: Int): Boolean {
            return groupPosition == groupCount - 1
        }

        override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
            when (viewType) {
                // The listener is set once per holder, so positions are read at click time from
                // adapterPosition. A group 1 preset also rewrites both date items, which sit in
                // other groups, so the whole list is refreshed.
                R.layout.item_new_color_case_filter -> holder.itemView.setOnClickListener(View.OnClickListener { v ->
                    val groupPosition = getGroupPositionForPosition(holder.adapterPosition)
                    val childPosition = getChildPositionForPosition(groupPosition, holder.adapterPosition)
                    setSelected(groupPosition, childPosition)
                    //Range Default
                    if (groupPosition == 1) {
                        showTimeRange(childPosition)
                        changeDataSet()
                    }
                })
                R.layout.item_new_color_time_select -> {
                    // Both lookups find the same view. Its text is cleared and a calendar icon is
                    // set.
                    val iftTime0  = holder.containerView.findViewById<IconFontTextView>(R.id.iftTime)
                    iftTime0.text = ""
                    val iftTime1  = holder.containerView.findViewById<IconFontTextView>(R.id.iftTime)
                    iftTime1.setIcon(
                            0,
                            12,
                            mContext.getString(R.string.icon_calendar))
                }
            }
        }

        override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
            val viewType = getHeaderViewType(groupPosition)
            // Groups 2 and 3 use a spacer header, which gets no text.
            if (viewType == R.layout.header_new_color_case_filter) {
                (holder.itemView as TextView).text = headers[groupPosition]
            }
        }

        override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {}

        override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
            val viewType = getChildViewType(groupPosition, childPosition)
            when (viewType) {
                R.layout.item_new_color_case_filter -> {
                    (holder.itemView as TextView).text = data[groupPosition][childPosition].name
                    // A custom -1 in group 1 leaves every chip in that group inactive.
                    holder.itemView.isActivated = selected.get(groupPosition) == childPosition
                }
                R.layout.item_new_color_time_select -> {
                    val name = data[groupPosition][childPosition].name
                    val tvSelectTime  = holder.containerView.findViewById<TextView>(R.id.tvSelectTime)
                    tvSelectTime.text = (if (groupPosition == 2) "开始时间" else "结束时间") + "：" + name
                    // Opens the picker at the date shown when the row was bound, or at today when
                    // the date is unset.
                    holder.itemView.setOnClickListener { v ->
                        val dateTime = if (!name.isNullOrEmpty()) DateTime.parse(name, DateTimeFormat.forPattern("yyyy.MM.dd")) else DateTime.now()
                        showDatePicker(dateTime, groupPosition, childPosition)
                    }

                }
            }
        }

        fun showDatePicker(dateTime: DateTime, groupPosition: Int, childPosition: Int) {
            val year = dateTime.year
            val monthOfYear = dateTime.monthOfYear
            val dayOfMonth = dateTime.dayOfMonth
            // Joda months run from 1 to 12, while the dialog counts from 0. No date-set listener
            // is passed; the positive button reads the picker itself.
            val dlg = DatePickerDialog(mContext, null, year, monthOfYear - 1, dayOfMonth)
            if (groupPosition == 2 && !data[3][0].name.isNullOrEmpty()) {
                //开始时间 小于结束时间
                dlg.datePicker.maxDate = DateTime.parse(data[3][0].name, DateTimeFormat.forPattern("yyyy.MM.dd")).millis
            } else if (groupPosition == 3 && !data[2][0].name.isNullOrEmpty()) {
                //结束时间 大于开始时间
                dlg.datePicker.minDate = DateTime.parse(data[2][0].name, DateTimeFormat.forPattern("yyyy.MM.dd")).millis
            }
            // Stores the picked date in the tapped item and refreshes that group. It then maps the
            // new start and end back to a preset index through selectRange. Group 1 is written
            // with put and refreshed as a whole, so the previous chip loses its highlight. A range
            // that matches no preset gives -1 and highlights no chip.
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定") { dlg, which ->
                dlg.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val dp = (dlg as DatePickerDialog).datePicker
                    val date = data[groupPosition][childPosition]
                    // Built from the opening DateTime, so only the year, month and day change. The
                    // picker month is 0-based, hence the plus one.
                    date.name = dateTime.withYear(dp.year).withMonthOfYear(dp.month + 1).withDayOfMonth(dp.dayOfMonth).toString("yyyy.MM.dd")
                    changeGroup(groupPosition)
                    //开始时间结束时间
                    //不是默认时间 选择自选时间
                    val timeRange = selectRange(data[2][0].name, data[3][0].name)
                    selected.put(1, timeRange)
                    changeChildren(1)
                }
            }
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { dlg, which -> dlg.dismiss() }
            dlg.setMessage("请选择日期")
            dlg.show()
        }

        /**
         * Both dates empty means no range, 0. Otherwise the checks run in order and the first
         * match wins, giving the indices that initTimeRange maps from. Anything else is -1. For
         * example, dates that isCurrentDays accepts give 1.
         */
        private fun selectRange(start: String, end: String): Int {
            val selectIndex: Int
            when {
                start == "" && end == "" -> selectIndex = 0
                DateUtilsWarap.isCurrentDays(start, end) -> selectIndex = 1
                DateUtilsWarap.isYesterday(start, end) -> selectIndex = 2
                DateUtilsWarap.isTimeRange_7_Days(start, end) -> selectIndex = 3
                DateUtilsWarap.isTimeRange_30_Days(start, end) -> selectIndex = 4
                DateUtilsWarap.isTimeRangeThisWeek(start, end) -> selectIndex = 5
                DateUtilsWarap.isTimeRangeThisMonth(start, end) -> selectIndex = 6
                else -> selectIndex = -1
            }
            return selectIndex
        }

        /**
         * Throws when the counts differ. Clearing the selection makes every group select its first
         * child.
         */
        internal operator fun set(items: List<List<NormalFilter>>, headers: Array<String>) {
            if (items.size != headers.size) throw IllegalArgumentException("数据不符")
            this.data.clear()
            this.data.addAll(items)
            this.headers = headers
            selected.clear()
            changeDataSet()
        }

        /**
         * Groups 2 and 3 get their dates cleared. Every other group, group 1 included, goes back
         * to child 0.
         */
        internal fun reset() {
            val length = data.size - 1
            for (i in 0..length) {
                //Range Default
                if (i == 2 || i == 3) {
                    data[i][0].name = ""
                    changeChildren(i)
                } else
                    setSelected(i, 0)
            }
        }

        /**
         * Refreshes both the old child and the new child, so the highlight moves in one step.
         */
        internal fun setSelected(group: Int, child: Int) {
            val preChild = selected.get(group)
            selected.put(group, child)
            changeChild(group, preChild)
            changeChild(group, child)
        }


        /**
         * View types are layout resource ids, so each layout lookup returns its argument.
         */
        override fun getChildLayout(viewType: Int): Int {
            return viewType
        }

        override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
            //Range Default
            if (groupPosition == 2 || groupPosition == 3) {
                return R.layout.item_new_color_time_select
            }
            return R.layout.item_new_color_case_filter
        }

        override fun getFooterLayout(viewType: Int): Int {
            return viewType
        }

        override fun getFooterViewType(groupPosition: Int): Int {
            return R.layout.footer_case_filter
        }

        override fun getHeaderLayout(viewType: Int): Int {
            return viewType
        }

        override fun getHeaderViewType(groupPosition: Int): Int {
            //Range Default
            if (groupPosition == 2 || groupPosition == 3) {
                return R.layout.header_space
            }
            return R.layout.header_new_color_case_filter
        }
    }

    companion object {
        /**
         * The only way to build the popup, since the constructor is private.
         */
        fun newInstance(parent: ViewGroup): CustomerFilterPopWindow {
            return CustomerFilterPopWindow(parent)
        }
    }
}

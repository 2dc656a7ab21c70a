/*
 * Shows a right-hand, full-height popup that lets the user pick a date range and other grouped
 * filter values, then passes the choice to a listener. The outer class owns the popup and the
 * activity window's dimming, and the inner adapter holds the filter groups plus a per-group
 * selection map. Group 0 holds the start and end dates, group 1 holds the preset ranges, and any
 * further groups are plain single-choice lists. Callers should call setFilter before setSelector
 * or show, because both read the adapter's data. On confirm, the adapter packs everything into an
 * array built by getSelector.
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
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * The constructor is private, so instances come from newInstance. parent's context must be an
 * Activity, because show and dismiss cast it to reach the window.
 */
class FilterTaskTimePopWindow private constructor(private val parent: ViewGroup, private val isPower:Boolean) : View.OnClickListener {
	interface OnFilterSelectedListener {
		fun onFilterSelected(filter: Array<NormalFilter>)
	}

	private var filterSelectedListener: OnFilterSelectedListener? = null

	/**
	 * Records in show() whether the window already had the translucent status flag, so onDismiss
	 * knows whether to clear it.
	 */
	private var hadTranslucentStatus = false

	/**
	 * The confirm and reset buttons route to onClick below, so their ids must stay unique within
	 * this layout.
	 */
	private val popupWindow: PopupWindow = run {

		val contentView = LayoutInflater.from(parent.context).inflate(R.layout.layout_pop_window_filter, parent, false)
		contentView.findViewById<TextView>(R.id.txtEnsure).setOnClickListener(this)
		contentView.findViewById<TextView>(R.id.txtReset).setOnClickListener(this)

		PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true).apply {
			animationStyle = R.style.AppTheme_RightPopupWindowAnimation
			isOutsideTouchable = true
			// Lets the popup content lay out behind the system bars, which suits a full-height
			// panel.
			contentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			setOnDismissListener(object : PopupWindow.OnDismissListener {
				override fun onDismiss() {
					this@FilterTaskTimePopWindow.onDismissListener?.onDismiss()
					(parent.context as Activity).window.backgroundAlpha(1f)
					// Cleared only when the activity did not already have it before show().
					if (!hadTranslucentStatus) {
						(parent.context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
					}
				}
			})
		}
	}

	/**
	 * A 3-column grid; spanSizeLookup in FilterAdapter widens every row type except preset and
	 * option cells to all 3 spans.
	 */
	private val recyclerView: RecyclerView = popupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerViewFilter).apply {
		layoutManager = GridLayoutManager(context, 3)
		adapter = FilterAdapter(context)
	}

	private val adapter = recyclerView.adapter as FilterAdapter

	var onDismissListener: PopupWindow.OnDismissListener? = null

	fun setFilterSelectedListener(filterSelectedListener: FilterTaskTimePopWindow.OnFilterSelectedListener) {
		this.filterSelectedListener = filterSelectedListener
	}

	/**
	 * Replaces all groups and headers and clears the selection. It returns this so calls can be
	 * chained.
	 */
	fun setFilter(data: List<List<NormalFilter>>, header: Array<String>) = apply {
		adapter.set(data, header)
	}

	/**
	 * selector[2].id carries the preset index as text, and "-1" means a custom range. For example,
	 * id "3" fills selector[0] and selector[1] with this month's bounds before the adapter matches
	 * them. selector needs at least 3 entries, and a non-numeric id makes toInt throw.
	 */
	fun setSelector(selector: Array<NormalFilter>): FilterTaskTimePopWindow {
		if (selector[2].id.isNotEmpty() && selector[2].id != "-1") {
			val timeRange = initTimeRange(selector[2].id.toInt())
			selector[0].name = timeRange[0]
			selector[1].name = timeRange[1]
		}

		adapter.setSelector(selector)
		return this
	}

	/**
	 * Position follows the preset group's order: 1 today, 2 this week, 3 this month, 4 this
	 * quarter, 5 last quarter, 6 last year. Position 0 and any unknown value give two empty names.
	 */
	private fun initTimeRange(position: Int): Array<String> {
		val ss = when (position) {
			0 -> arrayOf("", "")
			1 -> DateUtilsWarap.getTimeRangeToDays()
			2 -> DateUtilsWarap.getTimeRangeThisWeek()
			3 -> DateUtilsWarap.getTimeRangeThisMonth()
			4 -> DateUtilsWarap.getThisQuarter()
			5 -> DateUtilsWarap.getLastQuarter()
			6 -> DateUtilsWarap.getLastYear()
			else -> arrayOf("", "")
		}

		// Keeps only the first two entries, so a longer array from DateUtilsWarap still yields
		// just start and end.
		return arrayOf(ss[0], ss[1])
	}

	/**
	 * A second call while the popup is showing returns early, so the flag snapshot and dimming are
	 * not repeated.
	 */
	fun show() {
		if (popupWindow.isShowing) {
			return
		}

		recyclerView.scrollToPosition(0)
		hadTranslucentStatus = ((parent.context as Activity).window.attributes.flags and
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
		(parent.context as Activity).window.backgroundAlpha(0.5f)
		// Gravity.END with zero offsets pins the popup to the trailing edge of parent's window.
		popupWindow.showAtLocation(parent, Gravity.END, 0, 0)
	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.txtReset -> adapter.reset()

			R.id.txtEnsure -> {
				val selector = adapter.getSelector()
				// A custom range needs both dates
				if (selector[2].id == "-1") {
					if (selector[0].name.isNullOrEmpty()) {
						ToastUtils.showToast("请选择开始时间")
						return
					}

					if (selector[1].name.isNullOrEmpty()) {
						ToastUtils.showToast("请选择结束时间")
						return
					}
				}

				if (popupWindow.isShowing) {
					popupWindow.dismiss()
				}

				// The listener runs after dismiss, so onDismissListener fires before
				// onFilterSelected.
				filterSelectedListener?.onFilterSelected(selector)
			}

		}
	}

	/**
	 * Holds one list per group, with the selection kept in selected. Groups 0 and 1 have fixed
	 * meanings that getSelector, showTimeRange and reset all rely on.
	 */
	inner class FilterAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {
		private lateinit var headers: Array<String>

		/**
		 * Last day of the current month: from March 10, adding a month gives April 10, and day 0
		 * then rolls back to March 31.
		 */
		private val lastday: Date by lazy {
			Calendar.getInstance().apply {
				add(Calendar.MONTH, 1)
				set(Calendar.DAY_OF_MONTH, 0)
			}.time
		}

		private val format: SimpleDateFormat by lazy {
			SimpleDateFormat("yyyy.MM.dd")
		}

		val data = arrayListOf<List<NormalFilter>>()

		// Start date, end date, time range, then the selected item of each further group
		fun getSelector(): Array<NormalFilter> {
			val mData = data
			// The array has one entry more than there are groups, because group 0 adds two dates.
			// With 4 groups it reads [start, end, range, pick in group 2, pick in group 3], and
			// groups beyond index 3 produce empty NormalFilters.
			return Array(mData.size + 1) {
				when (it) {
					0 -> mData[0][0]
					1 -> mData[0][1]
					// An absent key reads as 0 from SparseIntArray, so a never-touched range group
					// reports its first preset.
					2 -> if (selected.get(1) != -1) mData[1][selected.get(1)] else NormalFilter("-1", "")
					3 -> mData[2][selected.get(2)]
					4 -> mData[3][selected.get(3)]
					else -> NormalFilter("", "")
				}

			}
		}

		internal fun setSelector(selector: Array<NormalFilter>) {
			// Accepts a selector whose length equals the group count or is one more, which is the
			// length getSelector produces.
			if (this.data.size != selector.size && this.data.size != selector.size - 1) {
				throw IllegalArgumentException("数据不符")
			}

			// Indexes 0 and 1 are skipped because the dates are set by the caller through the
			// names. Each i from 2 matches against group i - 1.
			val range = 0..this.data.size
			for (i in range) {
				if (i == 0 || i == 1) {
					continue
				}

				val list = this.data[i - 1]

				// NormalFilter equality decides the match. With the shorter selector (4 with
				// isPower, 3 without), entries line up with groups at i - 1, otherwise at i.
				var index = list.indexOfFirst {
					if(isPower){
						if(selector.size == 4) selector[i - 1] == it else selector[i] == it
					}else{
						if(selector.size == 3) selector[i - 1] == it else selector[i] == it
					}

				}
				if (index == -1) {
					// A given start or end date without a matching range means a custom range
					if (i == 2 && (!selector[0].name.isNullOrEmpty() || !selector[1].name.isNullOrEmpty())) {
						setSelected(i - 1, -1)
					} else {
						setSelected(i - 1, 0)
					}
				} else {
					setSelected(i - 1, index)

				}
			}
		}

		/**
		 * Writes the preset's bounds into the two date items. The caller must refresh the views.
		 */
		fun showTimeRange(range: Int) {
			val timeRange = initTimeRange(range)
			data[0][0].name = timeRange[0]
			data[0][1].name = timeRange[1]
		}

		override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
			super.onAttachedToRecyclerView(recyclerView)

			if (recyclerView.layoutManager is GridLayoutManager) {
				val manger = recyclerView.layoutManager as GridLayoutManager
				// Preset and option cells take 1 span, so three sit per row. Headers, footers and
				// date rows take all 3 spans.
				manger.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
					override fun getSpanSize(position: Int): Int {
						return if (getItemViewType(position) == R.layout.item_new_color_case_filter) 1 else 3
					}
				}
			}


			// Gives each of the three columns the same total horizontal inset, so the cells stay
			// equal width. If dip2Px(24f) were 72 and border 42, eachSpace would be 48, and the
			// columns get 42+6, 24+24 and 6+42.
			recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
				var eachSpace = 0
				var border = WindowUtils.dip2Px(14f)
				var bottom = WindowUtils.dip2Px(10f)
				override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
					super.getItemOffsets(outRect, view, parent, state)

					val index: Int = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
					val viewType: Int? = parent.adapter?.getItemViewType(index)
					val manager = parent.layoutManager as GridLayoutManager
					val position = manager.spanSizeLookup.getSpanIndex(index, 3)
					when (viewType) {
						R.layout.item_new_color_time_select -> {
							outRect.set(border, 0, border, bottom)
						}

						R.layout.item_new_color_case_filter -> {
							// eachSpace is computed once, on the first option cell, and then
							// reused.
							if (eachSpace == 0) {
								eachSpace = WindowUtils.dip2Px(24f) * 2 / 3
							}

							if (position == 0) {
								outRect.set(border, 0, eachSpace - border, bottom)
							}

							if (position == 1) {
								outRect.set(eachSpace / 2, 0, eachSpace / 2, bottom)
							}

							if (position == 2) {
								outRect.set(eachSpace - border, 0, border, bottom)
							}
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
		 * Only the last group has a footer.
		 */
		override fun hasFooter(groupPosition: Int): Boolean {
			return groupPosition == groupCount - 1
		}

		override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
			when (viewType) {
				R.layout.item_new_color_time_select -> {
					holder.containerView.findViewById<IconFontTextView>(R.id.iftTime).text = ""
					holder.containerView.findViewById<IconFontTextView>(R.id.iftTime).setIcon(0, 12, mContext.getString(R.string.icon_calendar))
				}

				R.layout.item_new_color_case_filter -> {
					// Reads adapterPosition at click time rather than capturing it at creation,
					// because holders are recycled across positions.
					holder.itemView.setOnClickListener {
						val groupPosition = getGroupPositionForPosition(holder.adapterPosition)
						val childPosition = getChildPositionForPosition(groupPosition, holder.adapterPosition)
						setSelected(groupPosition, childPosition)
						// Picking a preset also rewrites the dates in group 0. A full refresh
						// redraws both groups.
						if (groupPosition == 1) {
							showTimeRange(childPosition)
							changeDataSet()
						}
					}
				}
			}
		}

		override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
			when (getHeaderViewType(groupPosition)) {
				R.layout.header_new_color_case_filter -> {
					(holder.itemView as TextView).text = headers[groupPosition]
				}
			}
		}

		override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {

		}

		override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
			when (getChildViewType(groupPosition, childPosition)) {
				R.layout.item_new_color_case_filter -> {
					(holder.itemView as TextView).text = data[groupPosition][childPosition].name
					// The activated state drives the highlighted look of the selected cell.
					holder.itemView.isActivated = selected[groupPosition] == childPosition
				}
				R.layout.item_new_color_time_select -> {
					val name = data[groupPosition][childPosition].name
					val stringBuilder = StringBuilder(if (childPosition == 0) "开始时间" else "结束时间")
						.apply {
							append("：")
							append(name)
						}.toString()

					holder.containerView.findViewById<TextView>(R.id.tvSelectTime).text = stringBuilder
					holder.itemView.setOnClickListener {
						// Opens on today when the date is empty. Otherwise it parses with the same
						// yyyy.MM.dd pattern the confirm button writes.
						val time: DateTime =
							if (name.isNullOrEmpty()) {
								DateTime.now()
							} else {
								DateTime.parse(
									name,
									DateTimeFormat.forPattern("yyyy.MM.dd")
								)
							}

						showDatePicker(time, groupPosition, childPosition)
					}
				}
			}
		}

		fun showDatePicker(time: DateTime, groupPosition: Int, childPosition: Int) {
			// Joda months are 1-based and DatePicker months 0-based, hence the minus one here and
			// the plus one when reading back.
			val builder = DatePickerDialog(mContext, null, time.year, time.monthOfYear - 1, time.dayOfMonth)
			// The start date may not pass the end date and the other way round
			if (childPosition == 0 && !data[groupPosition][1].name.isNullOrEmpty()) {
				builder.datePicker.maxDate = DateTime.parse(data[groupPosition][1].name, DateTimeFormat.forPattern("yyyy.MM.dd")).millis
			} else if (childPosition == 1 && !data[groupPosition][0].name.isNullOrEmpty()) {
				builder.datePicker.minDate = DateTime.parse(data[groupPosition][0].name, DateTimeFormat.forPattern("yyyy.MM.dd")).millis
			}

			builder.setButton(DialogInterface.BUTTON_POSITIVE, "确定", object : DialogInterface.OnClickListener {
				override fun onClick(di: DialogInterface, p1: Int) {
					di.dismiss()
					if (p1 == DialogInterface.BUTTON_POSITIVE) {
						val datePicker = (di as DatePickerDialog).datePicker
						val dateTime = data[groupPosition][childPosition]
						// Starts from the opening time and replaces only year, month and day, then
						// stores the result in the yyyy.MM.dd form used throughout.
						dateTime.name = time.withYear(datePicker.year).withMonthOfYear(datePicker.month + 1)
							.withDayOfMonth(datePicker.dayOfMonth).toString("yyyy.MM.dd")

						// Group 0 is redrawn to show the new date. After the range index is
						// recomputed, group 1 is redrawn to move the highlight.
						changeGroup(0)
						// Mark the preset range that matches the picked dates
						selected.put(1,selectRange(data[0][0].name!!,data[0][1].name!!))
						changeChildren(1)
					}
				}
			})

			builder.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", object : DialogInterface.OnClickListener {
				override fun onClick(di: DialogInterface?, p1: Int) {
					di?.dismiss()
					if (p1 == DialogInterface.BUTTON_POSITIVE) {
						val datePicker = (di as DatePickerDialog).datePicker
						val dateTime = data[groupPosition][childPosition]
						dateTime.name = time.withYear(datePicker.year).withMonthOfYear(datePicker.month + 1)
							.withDayOfMonth(datePicker.dayOfMonth).toString("yyyy.MM.dd")

						changeGroup(0)
						selected.put(1,selectRange(data[0][0].name!!,data[0][1].name!!))
						changeChildren(1)
					}
				}
			})

			builder.setMessage("请选择日期")

			builder.show()
		}


		/**
		 * Header count must equal group count, because onBindHeaderViewHolder indexes headers by
		 * group position.
		 */
		internal fun set(items: List<List<NormalFilter>>, headers: Array<String>) {
			if (items.size != headers.size) {
				throw IllegalArgumentException("数据不符")
			}

			this.data.clear()
			this.data.addAll(items)
			this.headers = headers
			// Clearing makes every group read as child 0 until setSelected runs.
			selected.clear()

			changeDataSet()
		}

		/**
		 * Dates become this month's bounds and the range group selects index 3, which
		 * initTimeRange maps to this month. Every other group goes back to its first child.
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
						setSelected(i, 3)
					}
					else -> {
						setSelected(i, 0)
					}
				}
			}
		}

		/**
		 * Both empty gives 0, the preset whose initTimeRange entry is two empty names. Otherwise
		 * the checks run in preset order, the first true one wins, and no match gives -1 for a
		 * custom range.
		 */
		fun selectRange(startTime: String, endTime: String): Int{
			var selectPosition: Int

			if (startTime != "" || endTime != "") {
				selectPosition = if (DateUtilsWarap.isCurrentDays(startTime, endTime)) {
					1
				} else if (DateUtilsWarap.isTimeRangeThisWeek(startTime, endTime)) {
					2
				} else if (DateUtilsWarap.isTimeRangeThisMonth(startTime, endTime)) {
					3
				} else if (DateUtilsWarap.isThisQuarter(startTime, endTime)) {
					4
				} else if (DateUtilsWarap.isLastQuarter(startTime, endTime)) {
					5
				} else if (DateUtilsWarap.isLastYear(startTime, endTime)) {
					6
				} else {
					-1
				}
			} else {
				selectPosition = 0
			}

			return selectPosition
		}

		/**
		 * Maps group index to selected child index. A missing key reads as 0.
		 */
		internal val selected = SparseIntArray(10)

		/**
		 * Both the old and the new child are refreshed, so the highlight moves without rebinding
		 * the whole group.
		 */
		internal fun setSelected(group: Int, child: Int) {
			val origin = selected.get(group)
			selected.put(group, child)

			changeChild(group, origin)
			changeChild(group, child)
		}

		/**
		 * View types are layout resource ids, so the layout is the view type itself.
		 */
		override fun getChildLayout(viewType: Int): Int = viewType

		override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
			return if (groupPosition == 0) {
				R.layout.item_new_color_time_select
			}else{
				R.layout.item_new_color_case_filter
			}
		}

		override fun getFooterLayout(viewType: Int): Int = viewType

		override fun getFooterViewType(groupPosition: Int): Int {
			return R.layout.footer_case_filter
		}

		override fun getHeaderLayout(viewType: Int): Int = viewType

		/**
		 * Group 1 gets a spacer header. Every other group gets a titled header filled from
		 * headers.
		 */
		override fun getHeaderViewType(groupPosition: Int): Int {
			return if (groupPosition == 1) R.layout.header_space else R.layout.header_new_color_case_filter
		}
	}

	/**
	 * Animates the window alpha from its current value to f over 250 ms. Each frame assigns
	 * attributes back to the window so the change is applied.
	 */
	private fun Window.backgroundAlpha(f: Float) {
		val attributes = this.attributes
		val valueAnimator = ValueAnimator.ofFloat(attributes.alpha, f).setDuration(250)
		valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
			override fun onAnimationUpdate(animation: ValueAnimator?) {
				attributes.alpha = animation?.animatedValue as Float
				this@backgroundAlpha.attributes = attributes
			}
		})
		valueAnimator.start()
	}


	companion object {
		/**
		 * The only way to construct the popup, because the constructor is private.
		 */
		fun newInstance(parent: ViewGroup,isPower:Boolean): FilterTaskTimePopWindow {
			return FilterTaskTimePopWindow(parent,isPower)
		}
	}
}

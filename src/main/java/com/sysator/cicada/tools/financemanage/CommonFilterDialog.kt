/*
 * Shows a right-side filter panel as a DialogFragment: a six-span grid lists filter groups, each
 * with a header and either selectable chips or a start/end date row. The caller hands in the
 * groups and an optional initial range through the setters, then registers a callback. The adapter
 * and the dialog share two pieces of state: selection flags stored on the group items, and
 * specialTimePair as "yyyy.MM.dd" strings. Reset, the date pickers and the "more" picker change
 * that state and refresh the list. Ensure turns it into a key→id map for the callback, then slides
 * the panel out before dismissing.
 */
package com.sysator.cicada.tools.financemanage

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.FilterGroup
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.lawcase.create.GroupGridItemDecoration
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class CommonFilterDialog : DialogFragment() {
    companion object {
        /**
         * Passes an empty Bundle. The filter data, the time range and the listener all arrive
         * later through the setters, not through arguments.
         */
        fun newInstance(): CommonFilterDialog {
            val args = Bundle()
            val fragment = CommonFilterDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Receives the map built by the ensure button. It is called only after the time range passes
     * validation.
     */
    private var block: ((Map<String, String>) -> Unit)? = null
    /**
     * Groups are read by index on every bind and edited in place, so selection changes persist in
     * the caller's objects.
     */
    var filterArray: ArrayList<FilterGroup>? = null
    val selectedMember: ArrayList<MemberBean> = ArrayList()
    /**
     * Limits the slide-in animation to the first onStart; later onStart calls, such as after
     * returning from the background, skip it.
     */
    private var init = true
    /**
     * Start and end dates as "yyyy.MM.dd"; an empty string means that end is unset. The pickers
     * parse these with the same pattern, so other formats would throw on click.
     */
    var specialTimePair: Pair<String, String> = Pair("", "")

    inner class ProjectFilterAdapter(context: Context?) : GroupedRecyclerViewAdapter(context) {
        override fun getGroupCount(): Int {
            return filterArray?.size ?: 0
        }

        // A "time" group still gets one child per filterItem, and each of those children binds the
        // same date-range row.
        override fun getChildrenCount(groupPositon: Int): Int {
            return filterArray?.get(groupPositon)?.filterItem?.size ?: 0
        }

        override fun hasHeader(viewType: Int): Boolean {
            return true
        }

        override fun hasFooter(viewType: Int): Boolean {
            return false
        }

        override fun getHeaderLayout(viewType: Int): Int {
            return R.layout.item_coop_scope_role_header
        }

        override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {

        }

        override fun getFooterLayout(viewType: Int): Int {
            return -1
        }

        override fun onBindHeaderViewHolder(holder: CacheViewHolder?, groupPosition: Int) {
            // Header title comes from the group name; the "more" link is shown only when the
            // group's showMore is true.
            holder?.let { _holder ->
                _holder.containerView.findViewById<TextView>(R.id.tvTitle).also {
                    it.text = filterArray?.get(groupPosition)?.groupName
                }
                _holder.containerView.findViewById<TextView>(R.id.mTvMore).also { moreView ->
                    moreView.visibility = if (filterArray?.get(groupPosition)?.showMore == true) View.VISIBLE else View.GONE
                    // Opens the picker with the group's moreData and applies its first result to
                    // filterItem. If the id matches an item at index 0..10, that item is selected.
                    // Otherwise the element at index 10 is removed when the list has more than 10
                    // items, and the picked item is appended as selected. Example: 11 items and an
                    // unknown id give index -1, so index 10 is replaced and the new item ends up
                    // at index 10.
                    moreView.singleClick {
                        val data = filterArray?.get(groupPosition)
                        val moreData = ArrayList<SingleItemBean>().also {
                            it.addAll(data?.moreData ?: arrayListOf())
                        }
                        SelectStampSideDialog.newInstance(0, null, moreData).also { dialog ->
                            dialog.setResultListener { datas, _ ->
                                data?.filterItem?.forEach {
                                    it.selected = false
                                }
                                datas?.let { selectList ->
                                    selectList[0]?.let { item ->
                                        val sameIndex = data?.filterItem?.indexOfFirst {
                                            it.id == item.id
                                        }
                                        sameIndex?.let { index ->
                                            if (index != -1 && index <= 10) {
                                                data?.filterItem?.get(index)?.let { targetItem ->
                                                    targetItem.selected = true
                                                }
                                            } else {
                                                val count = data?.filterItem?.size ?: 0
                                                if (count > 10) {
                                                    (data?.filterItem as? MutableList)?.removeAt(10)
                                                }
                                                (data?.filterItem as? MutableList)?.add(SelectedNormalFilter(item.id, item.name, true))
                                            }
                                        }
                                    }
                                }
                                // A full refresh, because the group may have changed size as well
                                // as selection.
                                notifyDataSetChanged()
                            }
                        }.show(this@CommonFilterDialog.childFragmentManager, "SelectStampSideDialog")
                    }
                }
            }
        }

        override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
            // Any group whose type is "time" uses view type 1 (date-range row); every other group
            // uses 0 (chip).
            return if (filterArray?.get(groupPosition)?.type == "time") {
                1
            } else {
                0
            }
        }

        override fun getChildLayout(viewType: Int): Int {
            return if (viewType == 0) {
                R.layout.item_project_filter_child
            } else if (viewType == 1) {
                R.layout.item_finance_filter_time_range
            } else {
                0
            }
        }

        override fun onBindChildViewHolder(holder: CacheViewHolder?, groupPosition: Int, childPosition: Int) {
            holder?.let { _holder ->
                if (filterArray?.get(groupPosition)?.type == "time") {
                    _holder.containerView.findViewById<DrawIconFontTextView>(R.id.tvStartTime).also {
                        it.text = specialTimePair.first
                        it.singleClick {
                            val pickerDate = if (specialTimePair.first.isNotEmpty()) {
                                DateTime.parse(specialTimePair.first, DateTimeFormat.forPattern("yyyy.MM.dd"))
                            } else {
                                DateTime.now()
                            }
                            showDatePicker(pickerDate, true)
                        }
                    }
                    _holder.containerView.findViewById<DrawIconFontTextView>(R.id.tvEndTime).also {
                        it.text = specialTimePair.second
                        it.singleClick {
                            val pickerDate = if (specialTimePair.second.isNotEmpty()) {
                                DateTime.parse(specialTimePair.second, DateTimeFormat.forPattern("yyyy.MM.dd"))
                            } else {
                                DateTime.now()
                            }
                            showDatePicker(pickerDate, false)
                        }
                    }
                } else {
                    // Chip state comes only from the item's selected flag, which drives both the
                    // selected state of itemView and the check mark's visibility.
                    val currentItem = filterArray?.get(groupPosition)?.filterItem?.get(childPosition)
                    _holder.containerView.findViewById<TextView>(R.id.tvName).also {
                        it.text = currentItem?.name
                    }
                    _holder.itemView.also {
                        it.isSelected = currentItem?.selected ?: false
                    }
                    _holder.containerView.findViewById<ImageView>(R.id.selectedFlag).also {
                        it.visibility = if (currentItem?.selected == true) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }

                    val context = requireContext()
                    val blueGraySelector = ResourcesCompat.getDrawable(
                        this@CommonFilterDialog.resources,
                        R.drawable.bg_selector_blue_gray_corner_8, context.getTheme()
                    )

                    // Clears the compound drawables and resets the background on every bind, so a
                    // view is always drawn the same way whichever position it was bound to before.
                    _holder.containerView.findViewById<TextView>(R.id.tvName).setCompoundDrawables(null, null, null, null)
                    _holder.containerView.findViewById<TextView>(R.id.tvName).compoundDrawablePadding = 0
                    _holder.itemView.background = blueGraySelector


                    // A click always makes this child the only selected one in its group; there is
                    // no toggle-off.
                    _holder.itemView.singleClick {
                        selectItem(groupPosition, childPosition)
                    }
                }
            }
        }

        // DatePickerDialog counts months from 0 and Joda from 1, hence the -1 here and the +1 when
        // reading back. Only one bound is set: the start picker cannot go past a chosen end, and
        // the end picker cannot go before a chosen start.
        fun showDatePicker(time: DateTime, isFirst: Boolean) {
            val dialog = DatePickerDialog(mContext, null, time.year, time.monthOfYear - 1, time.dayOfMonth)
            if (isFirst && specialTimePair.second.isNotEmpty()) {
                dialog.datePicker.maxDate = DateTime.parse(specialTimePair.second, DateTimeFormat.forPattern("yyyy.MM.dd")).millis
            } else if (!isFirst && specialTimePair.first.isNotEmpty()) {
                dialog.datePicker.minDate = DateTime.parse(specialTimePair.first, DateTimeFormat.forPattern("yyyy.MM.dd")).millis
            }
            // One listener serves both buttons. It always dismisses, and only the positive button
            // stores a date.
            val listener = DialogInterface.OnClickListener { p0, p1 ->
                p0?.dismiss()
                if (p1 == DialogInterface.BUTTON_POSITIVE) {
                    val selectDate = (p0 as DatePickerDialog).datePicker
                    // Year, month and day are copied onto the seed DateTime; only the formatted
                    // date is kept, so the time of day does not matter.
                    time.withYear(selectDate.year).withMonthOfYear(selectDate.month + 1).withDayOfMonth(selectDate.dayOfMonth).let { datetime ->
                        val timeStr = datetime.toString("yyyy.MM.dd")
                        // Replaces the whole Pair, because Pair is immutable; the other end keeps
                        // its value.
                        specialTimePair = if (isFirst) {
                            Pair(timeStr, specialTimePair.second)
                        } else {
                            Pair(specialTimePair.first, timeStr)
                        }
                        changeGroup(0)
                    }

                }
            }
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener)
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener)
            dialog.setMessage("请选择日期")
            dialog.show()
        }

        override fun onBindFooterViewHolder(holder: CacheViewHolder?, groupPosition: Int) {
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            if (recyclerView.layoutManager is GridLayoutManager) {
                val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager
                // Headers and the time range row take the full width, "type" items half, others a third
                gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Because && binds tighter than ||, the first test is true for the first
                        // layout alone, or for the second layout inside a "time" group.
                        return if (judgeType(position) == R.layout.abc_alert_dialog_material || judgeType(position) == R.layout.abc_cascading_menu_item_layout && filterArray?.get(getGroupPositionForPosition(position))?.type == "time") {
                            6
                        } else {
                            // Spans are out of the grid's 6: 6 fills a row, 3 fits two per row and
                            // 2 fits three per row.
                            if (judgeType(position) == R.layout.abc_cascading_menu_item_layout && filterArray?.get(getGroupPositionForPosition(position))?.type == "type") {
                                3
                            } else {
                                2
                            }
                        }
                    }
                }
            }
        }

        // Single choice within a group: the flag ends true only at childPosition, and every other
        // child in the group is cleared.
        fun selectItem(groupPosition: Int, childPosition: Int) {
            filterArray?.get(groupPosition)?.filterItem?.forEachIndexed { index, filterItem ->
                filterItem.selected = index == childPosition
            }
            changeGroup(groupPosition)
        }

    }

    /**
     * Lazy because requireContext throws before the fragment is attached. The first use, including
     * setupFilterData, therefore needs an attached fragment.
     */
    private val adapter: ProjectFilterAdapter by lazy {
        ProjectFilterAdapter(
            requireContext()
        )
    }

    override fun onStart() {
        super.onStart()
        // Anchors the window to the end edge, fills the height, and leaves 60dp of screen width
        // uncovered.
        dialog?.window?.attributes?.apply {
            gravity = Gravity.END
            width = WindowUtils.getScreenWidth(context) - WindowUtils.dip2Px(60f)
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }?.also {
            dialog?.window?.attributes = it
        }
        if (init) {
            init = false
            requireView().findViewById<LinearLayout>(R.id.expandViewRoot).also {
                // Starts the panel 120 pixels toward the end edge and moves it back to rest over
                // 300 ms.
                TranslateAnimation(120f, 0f, 0f, 0f).also { animation ->
                    animation.duration = 300L
                    it.startAnimation(animation)
                }
            }
        }

    }

    private fun dismissWithAnimation() {
        requireView().findViewById<LinearLayout>(R.id.expandViewRoot).also {
            // Slides the panel out by the root view's measured width, or by 0 if the view is gone.
            // The dismiss waits for onAnimationEnd so the slide is visible.
            TranslateAnimation(0f, this@CommonFilterDialog.view?.measuredWidth?.toFloat() ?: 0f, 0f, 0f).also { animation ->
                animation.duration = 300L
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(p0: Animation?) {

                    }

                    override fun onAnimationEnd(p0: Animation?) {
                        // Allows state loss because the animation may finish after the host has
                        // saved its state.
                        this@CommonFilterDialog.dismissAllowingStateLoss()
                    }

                    override fun onAnimationStart(p0: Animation?) {

                    }
                })
                it.startAnimation(animation)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.FilterPopupWindow)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.coop_pop_window_project_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A click that reaches the root view closes the panel the same way as the back icon.
        view.singleClick {
            dismissWithAnimation()
        }

        requireView().findViewById<DrawIconFontTextView>(R.id.iftBack).also {
            it.singleClick {
                dismissWithAnimation()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).also {
            // Six spans, so span sizes 2, 3 and 6 divide a row evenly.
            it.layoutManager = GridLayoutManager(requireContext(), 6)

            val decor = GroupGridItemDecoration()
            decor.setHorizontalMiddleDecoration(WindowUtils.dip2Px(12f))
            decor.setVerticalMiddleDecoration(WindowUtils.dip2Px(12f))
            decor.setTopAndBottomDecoration(WindowUtils.dip2Px(12f))
            it.addItemDecoration(decor)
            it.adapter = adapter
        }

        requireView().findViewById<TextView>(R.id.btnReset).also {
            it.singleClick {
                // Reset selects index 0 in every group and clears both dates; Ensure treats an
                // item whose id is "-1" as no filter.
                filterArray?.forEach {
                    it.filterItem.forEachIndexed { index, filterItem ->
                        filterItem.selected = index == 0
                    }
                }
                specialTimePair = Pair("", "")
                adapter.notifyDataSetChanged()
            }
        }

        requireView().findViewById<TextView>(R.id.btnEnsure).also {
            it.singleClick {
                val selectMap = HashMap<String, String>()
                // A half-filled range blocks the callback with a toast, and the panel stays open.
                // Only a complete range adds dates to the map.
                if (specialTimePair.first.isEmpty() && specialTimePair.second.isNotEmpty()) {
                    ToastUtils.showToast("请选择开始时间")
                    return@singleClick
                } else if (specialTimePair.first.isNotEmpty() && specialTimePair.second.isEmpty()) {
                    ToastUtils.showToast("请选择结束时间")
                    return@singleClick
                } else if (specialTimePair.first.isNotEmpty() && specialTimePair.second.isNotEmpty()) {
                    // Dots become dashes, so "yyyy.MM.dd" is sent as "yyyy-MM-dd", the inverse of
                    // setupInitTime.
                    selectMap["begin_date"] = specialTimePair.first.replace(".", "-")
                    selectMap["end_date"] = specialTimePair.second.replace(".", "-")
                }
                filterArray?.forEach {
                    // Each non-time group adds its type as the key and its first selected item's
                    // id as the value. A group with no selection, or with id "-1", adds nothing.
                    if (it.type != "time") {
                        val targetItem = it.filterItem.find { fi ->
                            fi.selected
                        }
                        targetItem?.also { item ->
                            if (item.id != "-1") {
                                selectMap[it.type] = item.id
                            }
                        }
                    }
                }
                block?.invoke(selectMap)
                dismissWithAnimation()
            }
        }
    }

    fun setListener(block: (Map<String, String>) -> Unit) {
        this.block = block
    }

    /**
     * Keeps the caller's list rather than a copy, so selections made in the panel are written back
     * into it.
     */
    fun setupFilterData(filterArray: ArrayList<FilterGroup>) {
        this.filterArray = filterArray
        adapter.notifyDataSetChanged()
    }

    fun setupInitTime(time: Pair<String, String>) {
        // Accepts dashed dates and stores them with dots, the form the pickers parse. The list is
        // not refreshed here, so this should be called before the rows are bound.
        specialTimePair = Pair(time.first.replace("-", "."), time.second.replace("-", "."))
    }

}

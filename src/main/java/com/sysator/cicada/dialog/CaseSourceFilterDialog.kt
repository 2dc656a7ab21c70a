/*
 * Shows a right-anchored filter panel as a DialogFragment: a three-column grid of grouped,
 * toggleable filter chips plus a location field backed by a child SelectCityDialog. Selection
 * state lives on the SelectedNormalFilter objects in filterArray, which FilterAdapter.selectItem
 * and the reset button mutate in place. The ensure button reads group 0 into chooseFilter and
 * passes it, with the shared province and city lists, to the callback set by setListener.
 * setupFilterData touches the lazily built adapter, so it must be called once the fragment has a
 * context.
 */
package com.sysator.cicada.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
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
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.CityVO
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.cooperate.entity.ProjectGroupInfo
import com.sysator.cicada.lawcase.create.GroupGridItemDecoration
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView

class CaseSourceFilterDialog : DialogFragment() {

    companion object {
        const val TASK_FILTER = "task_filter"

        /**
         * Arguments stay empty; filter data and the callback come in later through setupFilterData
         * and setListener.
         */
        fun newInstance(): CaseSourceFilterDialog {
            val bundle = Bundle()
            val dialog = CaseSourceFilterDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Called only by the ensure button with group 0's chosen ids, provinces and cities; when null,
     * ensure still rebuilds chooseFilter and dismisses.
     */
    private var block: ((result: List<String>, chooseProvinceList: List<CityVO>, chooseCityList: MutableList<CityVO>) -> Unit)? =
        null
    fun setListener(block: (result: List<String>, chooseProvinceList: List<CityVO>, chooseCityList: MutableList<CityVO>) -> Unit) {
        this.block = block
    }

    /**
     * Only group 0 is read by setupFilterData, reset and ensure; other groups change only through
     * taps in the adapter.
     */
    private var filterArray: ArrayList<ArrayList<SelectedNormalFilter>>? = null
    /**
     * Read by index for each header, so it needs an entry for every group with children or get
     * throws.
     */
    private var headers: ArrayList<String>? = null

    var selectGroup: ProjectGroupInfo? = null
    val selectedMember = arrayListOf<MemberBean>()


    /**
     * After a confirm this holds the chosen group 0 ids; the same list object is handed to the
     * callback, so a later clear and refill also changes what the caller holds.
     */
    var chooseFilter = mutableListOf<String>()

    /**
     * With ids preset, only matching group 0 items are set selected and nothing is cleared; e.g.
     * ["3","5"] marks items with id "3" and "5". With no ids, group 0 must have at least one item,
     * since index 0 is selected.
     */
    fun setupFilterData(filterArray: ArrayList<ArrayList<SelectedNormalFilter>>, headers: ArrayList<String>) {
        if (chooseFilter.isNotEmpty()) {
            chooseFilter.forEach {
                filterArray[0].forEach { filter ->
                    if (filter.id == it) {
                        filter.selected = true
                    }
                }
            }
        } else {
            filterArray[0][0].selected = true
        }
        this.filterArray = filterArray
        this.headers = headers
        filterAdapter.notifyDataSetChanged()
    }

    /**
     * Each null check guards one step, so a missing dialog or window just skips the sizing. The
     * width is screen width minus dip2Px(60f): if that returns 180 on a 1080-pixel screen, the
     * panel is 900 pixels wide.
     */
    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        var window: Window? = null
        var layoutParams: WindowManager.LayoutParams? = null
        if (dialog != null) {
            window = dialog.window
        }

        if (window != null) {
            layoutParams = window.attributes
        }
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.END
        }
        if (layoutParams != null) {
            layoutParams.width = WindowUtils.getScreenWidth(context) - WindowUtils.dip2Px(60f)
        }
        if (layoutParams != null) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (window != null) {
            window.attributes = layoutParams
        }

        // init starts true and is cleared here, so the 120-pixel slide-in runs only on the first
        // onStart and not when the dialog comes back to the foreground.
        if (init) {
            val expandViewRoot = requireView().findViewById<LinearLayout>(R.id.expandViewRoot)
            val translateAnimation = TranslateAnimation(120f, 0f, 0f, 0f)
            translateAnimation.duration = 300
            expandViewRoot.startAnimation(translateAnimation)
            init = false
        }
    }

    private var init = true

    /**
     * Slides the root right by the view's measured width, then dismisses in onAnimationEnd.
     * dismissAllowingStateLoss lets this finish even if state was saved during the 300 ms.
     * requireView throws if the view is already gone.
     */
    fun dismissWithAnimation() {
        val expandViewRoot = requireView().findViewById<LinearLayout>(R.id.expandViewRoot)
        val translateAnimation = TranslateAnimation(0f, this.view?.measuredWidth?.toFloat() ?: 0f, 0f, 0f)
        translateAnimation.duration = 300
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                dismissAllowingStateLoss()
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
        expandViewRoot.startAnimation(translateAnimation)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.FilterPopupWindow)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The super result is ignored; the panel layout is always inflated here.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.pop_case_source_filter, container, false)
    }

    /**
     * These lazy fields belong to the fragment instance, so chosen places outlive view re-creation
     * and onViewCreated can restore the label.
     */
    internal val selectCityDialog: SelectCityDialog by lazy { SelectCityDialog() }
    internal val chooseProvinceList: MutableList<CityVO> by lazy { mutableListOf<CityVO>() }
    internal val chooseCityList: MutableList<CityVO> by lazy { mutableListOf<CityVO>() }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any tap on the root view that no child consumes closes the panel with the slide-out.
        view.singleClick { dismissWithAnimation() }
        // 选择地址
        val mTvLocation = requireView().findViewById<DrawIconFontTextView>(R.id.mTvLocation)
        mTvLocation.singleClick {
            // Contents are replaced in place, not reassigned, so the list objects shared with
            // selectCityDialog and the callback stay the same. The label joins provinces with
            // commas, a space, then cities, e.g. provinces A and B with city C give "A,B C".
            selectCityDialog.setResultListener { chooseProvinceList, chooseCityList ->
                this.chooseProvinceList.clear()
                this.chooseCityList.clear()
                this.chooseProvinceList.addAll(chooseProvinceList)
                this.chooseCityList.addAll(chooseCityList)
                requireView().findViewById<DrawIconFontTextView>(R.id.mTvLocation)
                    .setText(chooseProvinceList.joinToString(",") { it.name } + " " + chooseCityList.joinToString(",") { it.name })
            }
            selectCityDialog.show(childFragmentManager, "selectCityDialog")
            // The lists are set right after show; show commits its transaction asynchronously, so
            // they are in place before the child builds its views.
            selectCityDialog.chooseProvinceList = this.chooseProvinceList
            selectCityDialog.chooseCityList = this.chooseCityList
        }
        // 回退
        val iftBack = requireView().findViewById<DrawIconFontTextView>(R.id.iftBack)
        iftBack.singleClick {
            dismissWithAnimation()
        }

        // 筛选
        val recyclerViewFilter = requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter)
        // Children take one of three spans; the adapter's span lookup widens headers and footers
        // to a full row.
        recyclerViewFilter.layoutManager = GridLayoutManager(requireContext(), 3)
        recyclerViewFilter.addItemDecoration(
            GroupGridItemDecoration().apply {
                setHorizontalMiddleDecoration(WindowUtils.dip2Px(12f))
                setVerticalMiddleDecoration(WindowUtils.dip2Px(12f))
                setTopAndBottomDecoration(WindowUtils.dip2Px(12f))
            }
        )
        recyclerViewFilter.adapter = filterAdapter

        // 重置
        val btnReset = requireView().findViewById<TextView>(R.id.btnReset)
        // Resets only the location and group 0, leaving just index 0 selected; other groups keep
        // their state and chooseFilter is untouched until the next confirm.
        btnReset.singleClick {
            mTvLocation.text = null
            chooseProvinceList.clear()
            chooseCityList.clear()
            selectCityDialog.clear()
            filterArray?.forEachIndexed { index, arrayList ->
                if (index == 0) {
                    arrayList.forEachIndexed { index2, selectedNormalFilter ->
                        selectedNormalFilter.selected = index2 == 0
                    }
                }
            }
            filterAdapter.notifyDataSetChanged()
        }
        // 确定
        val btnEnsure = requireView().findViewById<TextView>(R.id.btnEnsure)
        // Collects selected group 0 ids except "0"; e.g. selected "0" and "4" give ["4"]. Every
        // group 0 id must parse as a Long, or toLong throws before the callback runs.
        btnEnsure.singleClick {
            chooseFilter.clear()
            filterArray?.get(0)?.forEach { member ->
                if (member.selected && member.id.toLong() != 0L)
                    chooseFilter.add(member.id)
            }
            block?.invoke(chooseFilter ?: return@singleClick, chooseProvinceList, chooseCityList)
            dismissWithAnimation()
        }

        // Restores the location label when the view is rebuilt while earlier choices are still
        // held.
        if (chooseProvinceList.isNotEmpty() || chooseCityList.isNotEmpty()) {
            requireView().findViewById<DrawIconFontTextView>(R.id.mTvLocation)
                .text = chooseProvinceList.joinToString(",") { it.name } + " " + chooseCityList.joinToString(",") { it.name }
        }
    }

    /**
     * Built on first access with requireContext, so it throws if first used while detached.
     */
    private val filterAdapter by lazy { FilterAdapter(requireContext()) }
    /**
     * Inner class, so it reads filterArray and headers straight from the dialog; replacing them
     * and notifying is enough to show new data.
     */
    inner class FilterAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val mLayoutManager = recyclerView.layoutManager
            // View types are layout ids here, so the header and footer layouts take all 3 spans
            // and each chip takes 1.
            if (mLayoutManager is GridLayoutManager) mLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (this@FilterAdapter.getItemViewType(position)) {
                        R.layout.item_coop_scope_role_header, R.layout.footer_case_filter -> 3
                        else -> 1
                    }
                }
            })
        }

        override fun getGroupCount() = filterArray?.size ?: 0

        /**
         * Counts come straight from filterArray: a null array gives no groups, and an empty group
         * gives no rows.
         */
        override fun getChildrenCount(groupPosition: Int) = filterArray?.get(groupPosition)?.size ?: 0

        /**
         * Empty groups get no header, which keeps their title from showing with nothing under it.
         */
        override fun hasHeader(groupPosition: Int) = getChildrenCount(groupPosition) > 0

        /**
         * Only the last group gets the footer; with 2 groups it follows group 1.
         */
        override fun hasFooter(groupPosition: Int) = groupPosition == (groupCount - 1)

        /**
         * Each view type doubles as its layout resource id, so these lookups return it unchanged.
         */
        override fun getHeaderLayout(viewType: Int) = viewType

        override fun getHeaderViewType(groupPosition: Int) = R.layout.item_coop_scope_role_header

        override fun getFooterLayout(viewType: Int) = viewType

        override fun getFooterViewType(groupPosition: Int) = R.layout.footer_case_filter

        override fun getChildLayout(viewType: Int) = viewType

        override fun getChildViewType(groupPosition: Int, childPosition: Int) = R.layout.item_project_filter_child

        override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        }

        override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
            when (getHeaderViewType(groupPosition)) {
                R.layout.item_coop_scope_role_header -> {
                    holder.containerView.findViewById<TextView>(R.id.tvTitle).text = headers?.get(groupPosition)
                }
                else -> Unit
            }
        }

        override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        }

        /**
         * Holders are recycled, so both branches set the drawable, padding and background.
         * Otherwise a "more" row's arrow or missing background would stay on a normal chip reused
         * in that holder.
         */
        override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
            when (getChildViewType(groupPosition, childPosition)) {
                R.layout.item_project_filter_child -> {
                    val item = filterArray?.get(groupPosition)?.get(childPosition)

                    holder.containerView.findViewById<TextView>(R.id.tvName).text = item?.name
                    holder.itemView.isSelected = item?.selected == true
                    holder.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility =
                        if (item?.selected == true) View.VISIBLE else View.GONE
                    if (item?.fakeMore == true) {
                        val drawableRight = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.ic_svg_arrow_down,
                            requireContext().theme
                        )?.apply {
                            setBounds(0, 0, WindowUtils.dip2Px(16f), WindowUtils.dip2Px(16f))
                        }
                        holder.containerView.findViewById<TextView>(R.id.tvName)
                            .setCompoundDrawables(null, null, drawableRight, null)
                        holder.containerView.findViewById<TextView>(R.id.tvName)
                            .compoundDrawablePadding = WindowUtils.dip2Px(6f)
                        holder.itemView.background = null
                    } else {
                        val background = ResourcesCompat.getDrawable(
                            resources,
                            R.drawable.bg_selector_blue_gray_corner_8,
                            requireContext().theme
                        )
                        holder.containerView.findViewById<TextView>(R.id.tvName).setCompoundDrawables(null, null, null, null)
                        holder.containerView.findViewById<TextView>(R.id.tvName).compoundDrawablePadding = 0
                        holder.itemView.background = background
                    }

                    holder.itemView.singleClick {
                        selectItem(groupPosition, childPosition)
                    }
                }
                else -> Unit
            }
        }

        /**
         * One page counter for the whole adapter, shared by every group; pages are 9 items.
         */
        private var memberPage = 1
        /**
         * The tapped "more" item must sit at memberPage*9-1. On page 1 it is removed from index 8;
         * memberPage becomes 2, and if more than 18 items remain a new "more" goes in at index 17.
         * With 30 real items that gives 30 > 18, so it is re-added; with 15 it is not.
         */
        fun selectItem(groupPosition: Int, childPosition: Int) {
            if (filterArray?.get(groupPosition)?.get(childPosition)?.fakeMore == true) {
                // 移除"更多"
                filterArray?.get(groupPosition)?.removeAt((memberPage * 9) - 1)
                changeGroup(groupPosition)
                memberPage++
                changeGroup(groupPosition)
                // 添加"更多"
                val filterMembersList = filterArray?.get(groupPosition)
                val filterMembersListSize = filterMembersList?.size
                if (filterMembersListSize ?: 0 > memberPage * 9) {
                    filterArray?.get(groupPosition)
                        ?.add((memberPage * 9) - 1, SelectedNormalFilter("-1", "更多", false, true, true))
                    changeGroup(groupPosition)
                }
                return
            }
            // Index 0 is exclusive: tapping it clears every other chip in the group. Tapping
            // another chip toggles it and clears index 0. If that leaves none selected, index 0
            // comes back; e.g. from [0], tapping 2 gives [2], and tapping 2 again gives [0].
            if (childPosition == 0) {
                filterArray?.get(groupPosition)?.forEachIndexed { index, member ->
                    member.selected = childPosition == index
                }
            } else {
                filterArray?.get(groupPosition)?.forEachIndexed { index, member ->
                    if (childPosition != 0 && index == 0) {
                        member.selected = false
                    } else if (index == childPosition) {
                        member.selected = !member.selected
                    }
                }
                if (filterArray?.get(groupPosition)?.any { it.selected } == false) {
                    filterArray?.get(groupPosition)?.get(0)?.selected = true
                }
            }
            changeGroup(groupPosition)
        }
    }
}

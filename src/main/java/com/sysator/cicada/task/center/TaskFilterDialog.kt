/*
 * Shows a filter panel as a dialog pinned to the end edge of the screen, with option groups in a
 * three-column grid and a pair of date-range rows, and reports the chosen criteria through a
 * callback. The caller builds it with newInstance, which stores a ProjectFilter in the arguments,
 * then calls setupFilterData. That call preselects the first group from the filter's project type
 * and writes the filter's start and end ranges into the second group's names. The inner
 * FilterAdapter renders filterArray and headers, and it changes the selected flags and names in
 * place as the user taps items or picks dates. Confirming copies those values back into the same
 * ProjectFilter, hands it to the listener and slides the panel out.
 */
package com.sysator.cicada.task.center

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.ProjectGroupInfo
import com.sysator.cicada.lawcase.create.GroupGridItemDecoration
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.coop_pop_window_project_filter.*

class TaskFilterDialog : DialogFragment() {
    // Callback set by setListener; it receives the edited filter when confirm is pressed, and
    // nothing is reported while it is unset.
    private var block: ((ProjectFilter) -> Unit)? = null
    // Option groups supplied by setupFilterData: group 0 holds the single-choice project types,
    // group 1 the start and end date-range rows, and any later group is shown as another
    // single-choice grid. The buttons index groups 0 and 1 directly, so at least two groups are
    // expected.
    private var filterArray: ArrayList<ArrayList<SelectedNormalFilter>>? = null
    // Section titles, read by group position when binding headers, so every group that has
    // children needs an entry here.
    private var headers: ArrayList<String>? = null
    var selectGroup: ProjectGroupInfo? = null
    // Read once from the arguments; confirm writes into this object and then passes it to the
    // listener.
    private val filter: ProjectFilter? by lazy {
        arguments?.getParcelable(TASK_FILTER)
    }
    private val defaultIndex: Int by lazy {
        arguments?.getInt(TAB_INDEX) ?: -1
    }
    val selectedMember = arrayListOf<MemberBean>()
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.attributes = window.attributes?.apply {
                gravity = Gravity.END
                // Full height, leaving a 60dp strip of screen uncovered on the side opposite the
                // end edge.
                width = WindowUtils.getScreenWidth(context) - WindowUtils.dip2Px(60f)
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        // The slide-in runs only on the first onStart, so returning to the screen does not replay
        // it; it starts 120 pixels to the right and settles over 300 ms.
        if (init) {
            expandViewRoot.startAnimation(TranslateAnimation(120f, 0f, 0f, 0f).apply {
                duration = 300
            }.also {
                init = false
            })
        }
    }

    // Cleared once the entrance animation has been started.
    private var init = true

    // Created lazily with requireContext, so the first use, in onViewCreated or setupFilterData,
    // must happen while the fragment is attached.
    private val filterAdapter by lazy {
        FilterAdapter(requireContext())
    }

    // Every close path (root tap, back icon, confirm) goes through here: the root slides right
    // over 300 ms, and the dialog is dismissed only when the animation ends, allowing state loss.
    fun dismissWithAnimation() {
        // Without a view the distance is 0, so the panel does not move but is still dismissed at
        // the end of the animation.
        expandViewRoot.startAnimation(TranslateAnimation(0f, view?.measuredWidth?.toFloat() ?: 0f, 0f, 0f).apply {
            duration = 300
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    dismissAllowingStateLoss()
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

            })
        })
    }

    // Applies a custom dialog theme; window size and gravity are set later, in onStart.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireContext(), R.style.FilterPopupWindow)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        inflater.inflate(R.layout.coop_pop_window_project_filter, container, false).also {
            return it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap that reaches the root view closes the dialog.
        view.singleClick {
            dismissWithAnimation()
        }
        iftBack.singleClick {
            dismissWithAnimation()
        }
        // Three columns; FilterAdapter's span lookup makes headers, footers and date rows fill a
        // whole row and each option take one cell.
        recyclerViewFilter.layoutManager = GridLayoutManager(requireContext(), 3)
        GroupGridItemDecoration()
            .also {
                it.setTopAndBottomDecoration(WindowUtils.dip2Px(4f))
            }.also {
                recyclerViewFilter.addItemDecoration(it)
            }
        recyclerViewFilter.adapter = filterAdapter
        // Reset edits the lists in place: the first entry of group 0 becomes the only selected
        // one, and every item of the other groups has its name cleared, which confirm turns into
        // empty bounds.
        btnReset.singleClick {
            filterArray?.forEachIndexed { index, arrayList ->
                when (index) {
                    0 -> arrayList.forEachIndexed { mIndex, selectedCooFilter ->
                        selectedCooFilter.selected = mIndex == 0
                    }
                    else -> arrayList.forEach { selectedCooFilter -> selectedCooFilter.name = "" }
                }
            }
            filterAdapter.notifyDataSetChanged()
        }
        btnEnsure.singleClick {
            // Copies the selected project type id into the filter, and an id of 0 is stored as
            // null, meaning no type. If several were selected the last one wins; the id is parsed
            // with toLong, so a non-numeric id throws.
            filterArray?.get(0)?.forEach { selectedCooFilter ->
                if (selectedCooFilter.selected) {
                    filter?.projectType = selectedCooFilter.id.toLong().takeIf { it != 0L }
                }
            }
            // Row 0 is the start range and any other row the end range. A name "x.y.z-p.q.r"
            // splits into lower bound "x-y-z" and upper bound "p-q-r"; a name without a dash gives
            // only a lower bound and an empty upper one.
            filterArray?.get(1)?.forEachIndexed { index, selectedCooFilter ->
                val dates = selectedCooFilter.name?.split("-")
                if (index == 0) {
                    // split always yields at least one element, so the else branch runs only for a
                    // null name, which clears the lower bound and leaves the upper one as it was.
                    if (!dates.isNullOrEmpty()) {
                        filter?.startL = dates[0].replace(".", "-")
                        if (dates.size > 1) {
                            filter?.startR = dates[1].replace(".", "-")
                        } else {
                            filter?.startR = ""
                        }
                    } else {
                        filter?.startL = ""
                    }
                } else {
                    if (!dates.isNullOrEmpty()) {
                        filter?.endL = dates[0].replace(".", "-")
                        if (dates.size > 1) {
                            filter?.endR = dates[1].replace(".", "-")
                        } else {
                            filter?.endR = ""
                        }
                    } else {
                        filter?.endL = ""
                    }
                }
            }
            block?.let {
                // Without a filter this returns from the click handler before dismissing, so the
                // panel stays open; without a listener the panel still closes.
                it.invoke(this.filter ?: return@singleClick)
            }
            dismissWithAnimation()
        }
    }

    fun setListener(block: ((ProjectFilter) -> Unit)) {
        this.block = block
    }

    // Must run after the fragment is attached, because it touches the lazy adapter, and it expects
    // at least two groups with a non-empty first one. It edits the passed lists and then keeps the
    // same lists, so later taps and resets change the caller's objects too.
    fun setupFilterData(filterArray: ArrayList<ArrayList<SelectedNormalFilter>>, headers: ArrayList<String>) {
        // With a project type set, only the option whose id string equals it is selected;
        // otherwise the first option is selected and the others keep the flags they arrived with.
        if (filter?.projectType != null) {
            filterArray[0].forEach {
                it.selected = it.id == filter?.projectType.toString()
            }
        } else {
            filterArray[0][0].selected = true
        }
        filterArray[1].forEachIndexed { index, selectedCooFilter ->
            if (index == 0) {
                // Bounds are stored dash-separated in the filter but shown dot-separated, so the
                // dash can join them: "x-y-z" and "p-q-r" become "x.y.z-p.q.r". A missing bound
                // leaves its side empty, so with neither set the name is just "-".
                selectedCooFilter.name =
                    "${filter?.startL?.replace("-", ".") ?: ""}-${filter?.startR?.replace("-", ".") ?: ""}"
            } else {
                selectedCooFilter.name =
                    "${filter?.endL?.replace("-", ".") ?: ""}-${filter?.endR?.replace("-", ".") ?: ""}"
            }

        }
        this.filterArray = filterArray
        this.headers = headers
        filterAdapter.notifyDataSetChanged()
    }

    companion object {
        const val TASK_FILTER = "task_filter"
        const val TAB_INDEX = "tab_index"
        /**
         * The lazy fields read the filter and index only from these arguments, so this factory is
         * the way to build the dialog.
         */
        fun newInstance(filter: ProjectFilter, index: Int) =
            TaskFilterDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(TASK_FILTER, filter)
                    putInt(TAB_INDEX, index)
                }
            }

    }


    // View types are layout resource ids, and the get*Layout overrides hand them straight back as
    // the layout to inflate.
    inner class FilterAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // Span sizes are keyed by view type: an option cell takes one of three columns, while
            // headers, footers and date rows span all three.
            if (recyclerView.layoutManager is GridLayoutManager) {
                (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup =
                    object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int =
                            if (getItemViewType(position) == R.layout.item_project_filter_child) 1 else 3
                    }
            }
            // Added on each attach, on top of the GroupGridItemDecoration from onViewCreated;
            // RecyclerView sums the offsets of all decorations.
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                var eachSpace = 0
                var border = WindowUtils.dip2Px(14f)
                var bottom = WindowUtils.dip2Px(10f)

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
                    val viewType = parent.adapter?.getItemViewType(position)
                    // Column of this item within its three-span row, which picks the horizontal
                    // offsets below.
                    val spanIndex =
                        (parent.layoutManager as GridLayoutManager).spanSizeLookup.getSpanIndex(position, 3)
                    when (viewType) {
                        R.layout.item_date_select -> {
                            outRect.set(border, 0, border, bottom)
                        }
                        R.layout.item_project_filter_child -> {
                            // three filter items per row share the horizontal spacing
                            if (eachSpace == 0) {
                                // Example, if dip2Px gives 48 for 24dp and 28 for 14dp: eachSpace
                                // = 48 * 2 / 3 = 32, so columns 0, 1 and 2 get left/right offsets
                                // of 28/4, 16/16 and 4/28, each adding to 32 and keeping the cells
                                // equal in width.
                                eachSpace = WindowUtils.dip2Px(24f) * 2 / 3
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
                }
            })
        }

        @SuppressLint("SetTextI18n")
        override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
            when (viewType) {
                R.layout.item_date_select -> {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftTime).setText("")
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftTime).setIcon(
                        0, 12, mContext.getString(R.string.icon_calendar)
                    )
                }
            }
        }

        /**
         * Page counter for the more placeholder, which is expected at index memberPage * 9 - 1;
         * one counter serves every group of this adapter.
         */
        private var memberPage = 1

        override fun getGroupCount(): Int = filterArray?.size ?: 0
        override fun getChildrenCount(groupPosition: Int): Int = filterArray?.get(groupPosition)?.size ?: 0
        /**
         * Only groups with children get a header, and only the last group gets a footer, whose
         * bind does nothing.
         */
        override fun hasHeader(groupPosition: Int): Boolean = getChildrenCount(groupPosition) > 0
        override fun hasFooter(groupPosition: Int): Boolean = groupPosition == groupCount - 1


        override fun getChildLayout(layout: Int): Int = layout
        override fun getHeaderLayout(layout: Int): Int = layout
        override fun getFooterLayout(layout: Int): Int = layout

        override fun getHeaderViewType(groupPosition: Int): Int = R.layout.item_coop_scope_role_header
        override fun getFooterViewType(groupPosition: Int): Int = R.layout.footer_case_filter
        /**
         * Group 1 is the date rows; every other group uses the option cell layout.
         */
        override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
            return when (groupPosition) {
                1 -> R.layout.item_date_select
                else -> R.layout.item_project_filter_child
            }
        }


        @SuppressLint("SetTextI18n")
        override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
            holder.let { vh ->
                when (getHeaderViewType(groupPosition)) {
                    R.layout.item_coop_scope_role_header -> {
                        vh.containerView.findViewById<TextView>(R.id.tvTitle).text = headers?.get(groupPosition)
                    }
                }
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
            holder.let { vh ->
                when (getChildViewType(groupPosition, childPosition)) {
                    R.layout.item_project_filter_child -> {
                        filterArray?.get(groupPosition)?.get(childPosition).let { selectedCooFilter ->
                            vh.containerView.findViewById<TextView>(R.id.tvName).text = selectedCooFilter?.name
                            // Selection shows both as the item's selected state, which drives the
                            // selector background, and as the visible check mark.
                            vh.itemView.isSelected = selectedCooFilter?.selected == true
                            vh.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility =
                                if (selectedCooFilter?.selected == true) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                            // The more placeholder shows a 16dp down arrow after its text and has
                            // no background. The else branch clears the arrow and padding and
                            // restores the selector, since a recycled holder may last have shown a
                            // placeholder.
                            if (selectedCooFilter?.fakeMore == true) {
                                val drawable = ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.ic_svg_arrow_down, requireContext().theme
                                )
                                drawable?.setBounds(
                                    0,
                                    0,
                                    WindowUtils.dip2Px(24f - 8f),
                                    WindowUtils.dip2Px(24f - 8f)
                                )
                                vh.containerView.findViewById<TextView>(R.id.tvName)
                                    .setCompoundDrawables(null, null, drawable, null)
                                vh.containerView.findViewById<TextView>(R.id.tvName)
                                    .compoundDrawablePadding = WindowUtils.dip2Px(6f)
                                vh.itemView.background = null
                            } else {
                                val bg = ResourcesCompat.getDrawable(
                                    resources,
                                    R.drawable.bg_selector_blue_gray_corner_8,
                                    requireContext().theme
                                )
                                vh.containerView.findViewById<TextView>(R.id.tvName)
                                    .setCompoundDrawables(null, null, null, null)
                                vh.containerView.findViewById<TextView>(R.id.tvName).compoundDrawablePadding = 0
                                vh.itemView.background = bg
                            }
                            // The click is rebound on every bind, so the captured positions always
                            // match the item now shown.
                            vh.itemView.singleClick {
                                this.selectItem(groupPosition, childPosition)
                            }
                        }
                    }
                    R.layout.item_date_select -> {
                        // Requires filterArray to be set; the row label reads "start date" for row
                        // 0 and "end date" otherwise, and the name is split on the dash into its
                        // two fields.
                        val dates = filterArray!![groupPosition][childPosition].name?.split("-")
                        vh.containerView.findViewById<TextView>(R.id.tvSelectTime).text =
                            if (childPosition == 0) "开始日期" else "结束日期"
                        // With a null name neither date field is written, so both keep the text
                        // the view already had.
                        if (dates.isNullOrEmpty()) {
                        } else {
                            vh.containerView.findViewById<TextView>(R.id.mTvStartDate).text = dates[0]
                            if (dates.size > 1) {
                                vh.containerView.findViewById<TextView>(R.id.mTvEndDate).text = dates[1]
                            } else {
                                vh.containerView.findViewById<TextView>(R.id.mTvEndDate).text = ""
                            }
                        }
                        // Opens the date picker for this row; the picker writes the new name back
                        // and redraws the list.
                        vh.itemView.setOnClickListener {
                            this@TaskFilterDialog.showSelectTimeDialog(childPosition)
                        }
                    }
                    else -> {}
                }
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        }

        /**
         * Tapping the more placeholder pages it forward; tapping anything else makes that item the
         * only selected one in its group.
         */
        fun selectItem(groupPosition: Int, childPosition: Int) {
            // Example with 20 real items and the placeholder at index 8 on page 1: it is removed,
            // the page becomes 2, and since 20 > 18 a new one goes in at index 17. Once the size
            // no longer exceeds memberPage * 9, none is added.
            if (filterArray?.get(groupPosition)?.get(childPosition)?.fakeMore == true) {
                // 如果是按了更多选项显示更多，需要将原来的更多去掉，添加最新成员
                filterArray?.get(groupPosition)?.removeAt(memberPage * 9 - 1)
                changeGroup(groupPosition)
                memberPage++


                changeGroup(groupPosition)
                if ((filterArray?.get(groupPosition)?.size ?: 0) > memberPage * 9) {
                    filterArray?.get(groupPosition)?.add(memberPage * 9 - 1, SelectedNormalFilter("-1", "更多", false, true, true))
                    changeGroup(groupPosition)
                }
                return
            }
            // Single choice: every flag in the group is cleared except the tapped one's.
            filterArray?.let { filters ->
                filters[groupPosition]?.forEachIndexed { index, selectedRankFilter ->
                    selectedRankFilter.selected = childPosition == index
                }

            }
            changeGroup(groupPosition)
        }
    }


    // Opens the range picker for row index of group 1, seeded with the row's current name and
    // titled for a start or end range. The result is stored as "start" or "start-end", the same
    // form confirm splits, and the list is then redrawn.
    @SuppressLint("SimpleDateFormat")
    private fun showSelectTimeDialog(index: Int) {
        val dialog = SelectTaskDateDialog.newInstance(
            filterArray?.get(1)?.get(index)?.name,
            if (index == 0) "开始日期段" else "结束日期段"
        )
        dialog.setListener { statrtDate, endDate ->
            filterArray?.get(1)?.get(index)?.name = statrtDate + if (endDate.isNullOrEmpty()) {
                ""
            } else {
                "-$endDate"
            }
            filterAdapter.notifyDataSetChanged()
        }
        dialog.show(childFragmentManager, "SELECT_DATE")
    }
}

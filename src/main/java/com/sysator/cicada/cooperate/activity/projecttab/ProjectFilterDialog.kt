/*
 * Runs a filter panel that slides in from the right and fills in a ProjectFilter taken from the
 * fragment arguments. setupFilterData receives the option groups and their headers and marks the
 * options that match the filter's current values. The inner grouped adapter draws each group as a
 * header over a three-column grid and pages member-style groups nine cells at a time, and taps
 * change the selected flags inside filterArray. The ensure button copies those flags back into the
 * filter and passes it to the callback set with setListener, while reset selects the first option
 * of each group again. Groups are addressed by fixed positions 0 to 6, so filterArray must hold at
 * least seven groups in that order.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.cooperate.activity.selectmember.SelectMemberDialog
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.ProjectGroupInfo
import com.sysator.cicada.lawcase.create.GroupGridItemDecoration
import com.sysator.cicada.member.Params
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView

/**
 * Dialog fragment whose state lives in filterArray, the lazily read filter and the two selection
 * holders selectedMember and selectGroup, which the adapter and the picker dialogs both update.
 */
class ProjectFilterDialog : DialogFragment() {

    companion object {
        const val PROJECT_FILTER = "project_filter"
        const val TAB_INDEX = "tab_index"

        /**
         * The filter travels as a Parcelable argument, so the filter property can read it back
         * lazily once the fragment has its arguments.
         */
        fun newInstance(filter: ProjectFilter, index: Int): ProjectFilterDialog {
            val bundle = Bundle()
            bundle.putParcelable(PROJECT_FILTER, filter)
            bundle.putInt(TAB_INDEX, index)
            return ProjectFilterDialog().apply { arguments = bundle }
        }
    }

    /**
     * Called only from the ensure button, with the updated filter, and only when that filter is
     * not null.
     */
    private var block: ((ProjectFilter) -> Unit)? = null
    /**
     * Read once on first use and then changed in place by the ensure button, so later reads see
     * the changed values.
     */
    private val filter by lazy { arguments?.getParcelable<ProjectFilter>(PROJECT_FILTER) }
    private val defaultIndex  by lazy { arguments?.getInt(TAB_INDEX) ?: -1 }
    /**
     * Kept in step with group 5: taps on member options add to it, tapping its first option clears
     * it, and the member picker both receives it as input and replaces it with its result.
     */
    val selectedMember = arrayListOf<MemberBean>()
    /**
     * Lets onStart play the slide-in animation only the first time, so a later onStart does not
     * replay it.
     */
    private var init = true
    /**
     * Lazy because requireContext() throws until the fragment is attached, so anything that
     * touches the adapter must run after attach.
     */
    private val adapter by lazy { ProjectFilterAdapter(requireContext()) }
    /**
     * Holds the group chosen in group 1 and is reset to null when the first option of that group
     * is tapped.
     */
    var selectGroup: ProjectGroupInfo? = null
    /**
     * The window is sized on every start: anchored to the right edge, full height, and 60dp
     * narrower than the screen.
     */
    override fun onStart() {
        super.onStart()
        val decorView = dialog?.window
        val params = decorView?.attributes
        params?.gravity = Gravity.END
        params?.width = com.sysator.cicada.utils.WindowUtils.getScreenWidth(context) - com.sysator.cicada.utils.WindowUtils.dip2Px(60f)
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        decorView?.attributes = params
        if (init) {
            val container = requireView().findViewById<LinearLayout>(R.id.expandViewRoot)
            // Slides the panel 120 pixels in from the right over 300ms.
            val translateAnim =
                TranslateAnimation(120f, 0f, 0f, 0f).apply { duration = 300 }
            container.startAnimation(translateAnim)
            init = false
        }
    }

    /**
     * Slides the panel right by the root view's measured width and dismisses only when the
     * animation ends; if the view is missing the distance is 0 and the dismiss still follows after
     * 300ms.
     */
    fun dismissWithAnimation() {
        val container = requireView().findViewById<LinearLayout>(R.id.expandViewRoot)
        val translateAnim =
            TranslateAnimation(0f, this@ProjectFilterDialog.view?.measuredWidth?.toFloat() ?: 0f, 0f, 0f).apply {
                duration = 300
                container.startAnimation(this)
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // Allowing state loss keeps a dismiss that lands after the state is saved
                        // from throwing.
                        dismissAllowingStateLoss()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }

                })
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.FilterPopupWindow)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.coop_pop_window_project_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taps on the root view that no child handles, such as the strip left of the panel, close
        // the dialog with the same animation as the back icon.
        view.singleClick { dismissWithAnimation() }
        requireView().findViewById<DrawIconFontTextView>(R.id.iftBack).singleClick { dismissWithAnimation() }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter)
        recyclerView.apply {
            // Three columns per row; the adapter's span lookup decides which rows span all three.
            layoutManager = GridLayoutManager(requireContext(), 3)
            val itemDecoration = GroupGridItemDecoration()
            itemDecoration.apply {
                setHorizontalMiddleDecoration(WindowUtils.dip2Px(12f))
                setVerticalMiddleDecoration(WindowUtils.dip2Px(12f))
                setTopAndBottomDecoration(WindowUtils.dip2Px(12f))
            }
            addItemDecoration(itemDecoration)
            adapter = this@ProjectFilterDialog.adapter
        }
        requireView().findViewById<TextView>(R.id.btnReset).singleClick {
            // Every group must hold at least one option, since each group but 6 is set to select
            // its first option and array[0] would throw on an empty list.
            this.filterArray?.forEachIndexed { index, array ->
                array.forEach {
                    it.selected = false
                }
                // The follow group has no default option
                when (index) {
                    6 -> {

                    }
                    else -> {
                        array[0].selected = true
                    }
                }
            }
            adapter.notifyDataSetChanged()
        }
        requireView().findViewById<TextView>(R.id.btnEnsure).singleClick {

            // For groups 0 to 5 the selected option's id goes into the matching filter field, and
            // the id "0" becomes null; for example a selected id "3" in group 2 sets level to 3.
            filterArray?.get(0)?.forEach {
                if (it.selected) {
                    filter?.projectType = if (it.id.toLong() == 0.toLong()) {
                        null
                    } else {
                        it.id.toLong()
                    }
                }
            }
            // Only groupId is cleared before its loop, so if nothing is selected in another group
            // that field keeps its earlier value.
            filter?.groupId = null
            filterArray?.get(1)?.forEach {
                if (it.selected) {
                    filter?.groupId = if (it.id.toLong() == 0.toLong()) {
                        null
                    } else {
                        // Unlike the other fields, groupId takes the id string as it is.
                        it.id
                    }
                }
            }
            filterArray?.get(2)?.forEach {
                if (it.selected) {
                    filter?.level = if (it.id.toInt() == 0) {
                        null
                    } else {
                        it.id.toInt()
                    }
                }
            }
            filterArray?.get(3)?.forEach {
                if (it.selected) {
                    filter?.cooperate = if (it.id.toInt() == 0) {
                        null
                    } else {
                        it.id.toInt()
                    }
                }
            }
            filterArray?.get(4)?.forEach {
                if (it.selected) {
                    filter?.updateTime = if (it.id.toInt() == 0) {
                        null
                    } else {
                        it.id.toInt()
                    }
                }
            }
            filterArray?.get(5)?.forEach {
                if (it.selected) {
                    filter?.userId = if (it.id.toLong() == 0.toLong()) {
                        null
                    } else {
                        it.id.toLong()
                    }
                }
            }
            // Follow is 2 unless any option in group 6 is selected, in which case it becomes 1.
            filter?.follow = 2
            filterArray?.get(6)?.forEach {
                if (it.selected) {
                    filter?.follow = 1
                }
            }
            // A null filter returns from the click handler before the callback and before the
            // dismiss.
            block?.invoke(filter ?: return@singleClick)
            dismissWithAnimation()
        }
    }

    fun setListener(block: (ProjectFilter) -> Unit) {
        this.block = block
    }

    private var filterArray: ArrayList<ArrayList<SelectedNormalFilter>>? = null
    private var headers: ArrayList<String>? = null
    /**
     * Must run after the fragment is attached and after its arguments are set, because it reads
     * the filter and touches the lazy adapter. Matching compares ids as strings: a projectType of
     * 3 selects the option whose id is "3", and a null field selects the first option.
     */
    fun setupFilterData(filterArray: ArrayList<ArrayList<SelectedNormalFilter>>, headers: ArrayList<String>) {


        if (filter?.projectType != null) {
            filterArray[0].forEach {
                it.selected = it.id == filter?.projectType.toString()
            }
        } else {
            filterArray[0][0].selected = true
        }
        if (filter?.groupId != null) {
            filterArray[1].forEach {
                it.selected = it.id == filter?.groupId.toString()
            }
        } else {
            filterArray[1][0].selected = true
        }
        // With seven groups this checks group 5. If its first option is a member and it holds more
        // than nine options, a placeholder with id "-1" is put at index 8 so it becomes the ninth
        // visible cell. For example, eleven options become twelve with the placeholder at index 8.
        if (filterArray[filterArray.size - 2][0].isMember && filterArray[filterArray.size - 2].size > 9) {
            filterArray[filterArray.size - 2].add(8, SelectedNormalFilter("-1", "更多", false, true, true))
        }

        if (filter?.level != null) {
            filterArray[2].forEach {
                it.selected = it.id == filter?.level.toString()
            }
        } else {
            filterArray[2][0].selected = true
        }

        if (filter?.cooperate != null) {
            filterArray[3].forEach {
                it.selected = it.id == filter?.cooperate.toString()
            }
        } else {
            filterArray[3][0].selected = true
        }

        if (filter?.updateTime != null) {
            filterArray[4].forEach {
                it.selected = it.id == filter?.updateTime.toString()
            }
        } else {
            filterArray[4][0].selected = true
        }
        if (filter?.userId != null) {
            filterArray[5].forEach {
                it.selected = it.id == filter?.userId.toString()
            }
        } else {
            filterArray[5][0].selected = true
        }
        // The same rule applied to group 4 in a seven-group list, after group 5 has had its
        // selection set.
        if (filterArray[filterArray.size - 3][0].isMember && filterArray[filterArray.size - 3].size > 9) {
            filterArray[filterArray.size - 3].add(8, SelectedNormalFilter("-1", "更多", false, true, true))
        }

        // Group 6 has no default option: its first option is selected only when follow is 1.
        filterArray[6][0].selected = filter != null && filter?.follow == 1
        this.filterArray = filterArray
        this.headers = headers
        adapter.notifyDataSetChanged()
    }


    /**
     * Grouped adapter that reads filterArray and headers directly from the dialog, so every change
     * to those lists must be followed by a notify call or changeGroup.
     */
    inner class ProjectFilterAdapter(context: Context) :
        GroupedRecyclerViewAdapter(context) {
        // Member groups are shown in pages of 9 items
        private var memberPage = 1
        // Current page of each member group, starting at memberPage
        private val memberPages = HashMap<Int, Int>()
        override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is GridLayoutManager) {
                (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup = object :
                    GridLayoutManager.SpanSizeLookup() {
                    // Positions whose judgeType result equals that layout id span all three
                    // columns; every other position takes one.
                    override fun getSpanSize(position: Int): Int {
                        return when (judgeType(position)) {
                            R.layout.abc_alert_dialog_material -> {
                                3
                            }
                            else -> {
                                1
                            }
                        }
                    }
                }
            }
        }

        override fun getGroupCount(): Int {
            return filterArray?.size ?: 0
        }

        override fun getChildrenCount(groupPositon: Int): Int {
            // A member group whose list is longer than page * 9 shows only page * 9 cells. With
            // thirteen options on page 1 it shows nine; once memberPages holds 2 it shows up to
            // eighteen.
            val page = memberPages[groupPositon] ?: memberPage
            return if (filterArray?.get(groupPositon)?.get(0)?.isMember == true && (filterArray?.get(groupPositon)?.size
                    ?: 0) > page * 9
            ) page * 9 else filterArray?.get(groupPositon)?.size ?: 0
        }

        override fun hasHeader(groupPosition: Int): Boolean {
            return true
        }

        override fun hasFooter(groupPosition: Int): Boolean {
            return false
        }

        override fun getHeaderLayout(groupPosition: Int): Int {
            return R.layout.item_coop_scope_role_header
        }

        override fun getFooterLayout(groupPosition: Int): Int {
            return -1
        }

        override fun getChildLayout(groupPosition: Int): Int {
            return R.layout.item_project_filter_child
        }

        override fun onBindHeaderViewHolder(viewholder: CacheViewHolder?, groupPosition: Int) {
            viewholder?.let { holder ->
                holder.containerView.findViewById<TextView>(R.id.tvTitle).text =
                    headers?.get(groupPosition)
                // Only groups 1 and 5 show the extra header link that opens a picker dialog.
                if (groupPosition == 1 || groupPosition == 5) {
                    holder.containerView.findViewById<TextView>(R.id.mTvMore).visibility = View.VISIBLE
                } else {
                    holder.containerView.findViewById<TextView>(R.id.mTvMore).visibility = View.GONE
                }

                holder.containerView.findViewById<TextView>(R.id.mTvMore).singleClick {

                    if (groupPosition == 5) {
                        // The picker gets selectedMember as its starting list; its result rebuilds
                        // group 5 from scratch, starting with an "all" option with id "0" followed
                        // by one option per returned member.
                        val dialog = ProjectMemberDialog.newInstance(
                            1234, Params(
                                "",
                                "",
                                "选择人员",
                                2,
                                true,
                                this@ProjectFilterDialog.selectedMember,
                                true
                            )
                        )
                        dialog.show(childFragmentManager, SelectMemberDialog::class.java.simpleName)
                        dialog.setResultListener { selectedList, _ ->

                            filterArray?.get(5)?.clear()
                            this@ProjectFilterDialog.selectedMember.clear()
                            val personList =
                                arrayListOf(SelectedNormalFilter("0", "全部", isMember = true))
                            selectedList?.forEach { bean ->
                                this@ProjectFilterDialog.selectedMember.add(bean)
                                personList.add(
                                    SelectedNormalFilter(bean.id, bean.username ?: "", true, isMember = true)
                                )
                            }
                            // Ten or more entries get the placeholder at index 8, as in
                            // setupFilterData, and removing key 5 from memberPages sends the group
                            // back to its first page.
                            if (personList.size > 9) {
                                personList.add(8, SelectedNormalFilter("-1", "更多", false, true, true))
                            }
                            memberPages.remove(5)
                            filterArray?.get(5)?.apply { addAll(personList) }
                            this@ProjectFilterDialog.adapter.notifyDataSetChanged()
                        }
                    } else if (groupPosition == 1) {
                        // Group 1 is rebuilt the same way but without paging, and selectGroup ends
                        // up as the last group in the result, or null if the result is empty.
                        val dialog = SelectGroupDialog.newInstance(1234, null)
                        dialog.show(childFragmentManager, SelectGroupDialog::class.java.simpleName)
                        dialog.setResultListener { selectedList, _ ->
                            filterArray?.get(1)?.clear()
                            this@ProjectFilterDialog.selectGroup = null
                            val groupList =
                                arrayListOf(SelectedNormalFilter("0", "全部", isMember = true))
                            selectedList?.forEach {
                                this@ProjectFilterDialog.selectGroup = it
                                groupList.add(
                                    SelectedNormalFilter(it.groupId, it.groupName ?: "", true, isMember = true)
                                )
                            }
                            filterArray?.get(1)?.apply { addAll(groupList) }
                            this@ProjectFilterDialog.adapter.notifyDataSetChanged()
                        }
                    }
                }

            }
        }

        override fun onBindChildViewHolder(
            viewholder: CacheViewHolder?,
            groupPosition: Int,
            childPosition: Int
        ) {
            viewholder?.let { holder ->
                val item = filterArray?.get(groupPosition)?.get(childPosition)
                holder.containerView.findViewById<TextView>(R.id.tvName).text =
                    item?.name
                holder.itemView.isSelected = item?.selected ?: false
                holder.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility =
                    if (item?.selected == true) View.VISIBLE else View.GONE
                // Both branches set the drawable, padding and background, so a recycled cell never
                // keeps the look of the other kind of cell.
                if (item?.fakeMore == true) {
                    val drawable = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_svg_arrow_down,
                        requireContext().theme
                    )
                    // setCompoundDrawables uses the drawable's own bounds, so the arrow is sized
                    // to 16dp here.
                    drawable?.setBounds(0, 0, WindowUtils.dip2Px(16f), WindowUtils.dip2Px(16f))
                    holder.containerView.findViewById<TextView>(R.id.tvName)
                        .setCompoundDrawables(null, null, drawable, null)
                    holder.containerView.findViewById<TextView>(R.id.tvName)
                        .compoundDrawablePadding = WindowUtils.dip2Px(6f)
                    holder.itemView.background = null
                } else {
                    val drawable = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.bg_selector_blue_gray_corner_8,
                        requireContext().theme
                    )
                    holder.containerView.findViewById<TextView>(R.id.tvName)
                        .setCompoundDrawables(null, null, null, null)
                    holder.containerView.findViewById<TextView>(R.id.tvName)
                        .compoundDrawablePadding = 0
                    holder.itemView.background = drawable
                }
                // The position is captured when the cell is bound, so a stale position would act
                // until the cell is bound again.
                holder.itemView.singleClick {
                    selectItem(groupPosition, childPosition)
                }
            }
        }

        /**
         * Tapping the placeholder only pages and returns; any other tap changes the selected flags
         * of the whole group and then calls changeGroup once. Example with twenty options on page
         * 1 and the placeholder at index 8: removing it leaves nineteen, the page becomes 2, and
         * since 19 > 18 a new placeholder goes in at index 17.
         */
        fun selectItem(groupPosition: Int, childPosition: Int) {
            // The "more" item loads the next page and moves itself to the end of it
            if (filterArray?.get(groupPosition)?.get(childPosition)?.fakeMore == true) {
                val page = memberPages[groupPosition] ?: memberPage
                // Index page * 9 - 1 is where the placeholder was put on this page, so removing
                // there takes out the tapped cell.
                filterArray?.get(groupPosition)?.removeAt(page * 9 - 1)
                changeGroup(groupPosition)
                // Each structural change is followed by changeGroup so the shown count stays in
                // step with the list and the group's page.
                memberPages[groupPosition] = page + 1
                changeGroup(groupPosition)
                if ((filterArray?.get(groupPosition)?.size ?: 0) > ((page + 1) * 9)) {
                    filterArray?.get(groupPosition)
                        ?.add((page + 1) * 9 - 1, SelectedNormalFilter("-1", "更多", false, true, true))
                    changeGroup(groupPosition)
                }
                return
            }
            filterArray?.get(groupPosition)?.forEachIndexed { index, filter ->
                if (groupPosition == 6) {
                    // Tapping the selected follow option again deselects it
                    filter.selected = if (filter.selected && index == childPosition) {
                        false
                    } else {
                        childPosition == index
                    }
                } else {
                    // Every other group allows one choice: only the tapped index stays selected.
                    filter.selected = childPosition == index
                    if (groupPosition == 5) {
                        // Tapping the first option of group 5 clears selectedMember; tapping a
                        // member adds it if its id is not there yet, and earlier members stay in
                        // the list.
                        if (!(childPosition == 0 && index == 0)) {
                            if (filter.selected && this@ProjectFilterDialog.selectedMember.none { it.id == filter.id }) {
                                this@ProjectFilterDialog.selectedMember.add(MemberBean(filter.id, filter.name))
                            }
                        } else {
                            this@ProjectFilterDialog.selectedMember.clear()
                        }

                    } else if (groupPosition == 1) {
                        // Tapping the first option of group 1 sets selectGroup to null; tapping
                        // any other option sets selectGroup to that option.
                        if (!(childPosition == 0 && index == 0)) {
                            if (filter.selected) {
                                this@ProjectFilterDialog.selectGroup = ProjectGroupInfo(filter.id, filter.name)
                            }
                        } else {
                            this@ProjectFilterDialog.selectGroup = null
                        }

                    }
                }
            }
            changeGroup(groupPosition)
        }

        override fun onBindFooterViewHolder(viewholder: CacheViewHolder, groupPosition: Int) {

        }
    }
}

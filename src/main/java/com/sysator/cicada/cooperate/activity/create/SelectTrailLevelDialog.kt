/*
 * Shows a two-column grouped picker in a dialog, in one of two modes chosen by the factory
 * methods. Trial-level mode walks a four-level chain of business scope, category, trial stage and
 * client role, while business-type mode lists only the categories of the one scope id passed in
 * the arguments. initView fetches the project type list through ProjectTypeRepo, filters it for
 * the mode and hands it to the inner adapter, whose list setter seeds the four shared selected
 * fields. Taps on child items rewrite those fields and rebind everything, and the confirm button
 * trims the chosen scope down to the chosen path before handing it to the listener set through
 * setResultListener.
 */
package com.sysator.cicada.cooperate.activity.create

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.CategoryChild
import com.sysator.cicada.bean.IdentificationBean
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.bean.ProjectStageTrail
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.lawcase.create.GroupGridItemDecoration
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import io.reactivex.subscribers.DisposableSubscriber

/**
 * The result listener lives only in block, outside the arguments Bundle, so it has to be set
 * through setResultListener on the same instance that is shown.
 */
class SelectTrailLevelDialog : PresenterDialogFragment() {
    /**
     * Null only when no arguments are attached; a Bundle without EXTRA_TYPE falls back to
     * trial-level mode, and a null type skips all adapter, loading and confirm wiring in initView.
     */
    private val type by lazy { arguments?.getInt(EXTRA_TYPE, TYPE_TRAIL) }
    /**
     * Previously chosen bean, possibly null; the adapter's list setter reads the first entry of
     * each nested list in it to restore an earlier selection.
     */
    private val selectedCreateBean by lazy { arguments?.getParcelable<ProjectCreateBean>(EXTRA_DATA) }

    private var block: ((ProjectCreateBean) -> Unit)? = null

    override fun initView() {
        // 关闭按钮
        requireView().findViewById<IconFontTextView>(R.id.iftClose).singleClick {
            dismissAllowingStateLoss()
        }
        // 取消按钮
        requireView().findViewById<Button>(R.id.btnCancel).singleClick {
            dismissAllowingStateLoss()
        }

        // A null type also lands in the else branch and gets the business-type title.
        if (type == TYPE_TRAIL) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = "审级信息"
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle).text = "业务类型"
        }

        // Two spans per row; the adapter's span lookup decides which rows take both.
        requireView().findViewById<RecyclerView>(R.id.rvTrail).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rvTrail).addItemDecoration(GroupGridItemDecoration().apply {
            // 水平间距
            setHorizontalMiddleDecoration(WindowUtils.dip2Px(11f))
            // 垂直间距
            setVerticalMiddleDecoration(WindowUtils.dip2Px(16f))
            // 第一个子类到顶部的距离
            setTopAndBottomDecoration(WindowUtils.dip2Px(16f))
        })

        // Adapter, data load and confirm handler are only set up when both context and type are
        // non-null, so otherwise confirm does nothing.
        context?.let {
            type?.let { type ->
                val adapter = TypeAndScopeAdapter(it, type)
                requireView().findViewById<RecyclerView>(R.id.rvTrail).adapter = adapter

                // On failure nothing is shown: onError and onComplete are empty, so the adapter
                // keeps its empty list and every group reports zero children.
                ProjectTypeRepo.loadProjectTypeList(object : DisposableSubscriber<ArrayList<ProjectCreateBean>>() {
                    override fun onComplete() {
                    }

                    override fun onNext(list: ArrayList<ProjectCreateBean>?) {
                        if (type == TYPE_TRAIL) {
                            // Only beans with type 1 are offered in trial-level mode; assigning
                            // the list runs the adapter setter, which picks the default
                            // selections.
                            list?.filter {
                                it.type == 1
                            }?.let {
                                // 业务范围默认为第一个
                                adapter.projectCreateBeanList = ArrayList(it)
                            }
                        } else if (type == TYPE_BUSINESS_SCOPE) {
                            // The filter below keeps only beans whose id equals this scope id, so
                            // the adapter receives zero or more copies of that one scope and the
                            // setter selects from them.
                            val projectScope = arguments?.getString(EXTRA_PROJECT_SCOPE)
                            list?.filter {
                                // 同一阶段的数据
                                it.id == projectScope
                            }?.let {
                                adapter.projectCreateBeanList = ArrayList(it)
                            }
                        }
                    }

                    override fun onError(t: Throwable?) {
                    }
                })
                requireView().findViewById<Button>(R.id.btnConfirm).singleClick {
                    // 结果
                    // 只有一级 以及 审级信息
                    val trail = adapter.selectedTrail
                    val scope = adapter.selectedScope
                    val role = adapter.selectedRole
                    val category = adapter.selectedCategory
                    // Without a selected scope and category the dialog just closes and the
                    // listener gets nothing.
                    if (scope != null && category != null) {
                        val categoryList = arrayListOf<CategoryChild>()
                        if (adapter.type == TYPE_TRAIL) {
                            // Rebuilds the chain with one entry per level, e.g. category C2 with
                            // stages [T1, T2], T1 chosen with roles [R1, R2] and R2 chosen, gives
                            // C2 with trailStageLIst [T1 with sourceRoleList [R2]]. If the trail
                            // or role is null, the lambda returns early and the dialog stays open
                            // with no result.
                            categoryList.add(category.copy(trailStageLIst = arrayListOf(trail?.copy(sourceRoleList = arrayListOf(role ?: return@singleClick)) ?: return@singleClick)))
                        } else {
                            // In business-type mode the category is passed whole, with all its
                            // trial stages.
                            categoryList.add(category)
                        }
                        // copy keeps every other field of the scope and replaces only its category
                        // list, so the listener receives exactly one category.
                        block?.invoke(scope.copy(identificationBeen = categoryList))
                    }
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    fun setResultListener(block: ((ProjectCreateBean) -> Unit)?) {
        this.block = block
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_coop_select_trail_level
    }

    /**
     * Child counts and bindings are derived from projectCreateBeanList and the four selected
     * fields, so each selection change ends in notifyDataSetChanged to reshape the groups.
     */
    inner class TypeAndScopeAdapter(context: Context, val type: Int) : GroupedRecyclerViewAdapter(context) {

        /**
         * Any type other than TYPE_TRAIL, including an unknown one, gets a single group.
         */
        override fun getGroupCount(): Int {
            // 审级即 业务范围、案由、审理阶段、委托方身份
            return if (type == TYPE_TRAIL) 4 else 1
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            // The cast requires the RecyclerView to have a GridLayoutManager before this adapter
            // is attached, which initView sets up first.
            val gl = recyclerView.layoutManager as GridLayoutManager
            // 每行显示一列
            gl.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Positions whose judgeType equals this layout id fill the whole two-span row;
                    // every other position takes one of the two columns.
                    return when (judgeType(position)) {
                        R.layout.abc_alert_dialog_material -> { 2 }
                        else -> {
                            1
                        }
                    }
                }
            }
        }

        /**
         * Counts follow the current selection; e.g. four scopes, a selected scope with three
         * categories, a selected category with two stages and a stage with no roles give children
         * 4, 3, 2 and 0.
         */
        override fun getChildrenCount(groupPosition: Int): Int {
            return if (type == TYPE_TRAIL) {
                when (groupPosition) {
                    0 -> {
                        // 已下业务范围为 子集
                        projectCreateBeanList.size
                    }
                    1 -> {
                        // 案由
                        selectedScope?.identificationBeen?.size ?: 0
                    }
                    2 -> {
                        // 审理阶段
                        selectedCategory?.trailStageLIst?.size ?: 0
                    }
                    3 -> {
                        // 委托方身份和只有只有选择，没有输入
                        selectedTrail?.sourceRoleList?.size ?: 0
                    }
                    else -> 0
                }
                // 一级
            } else if (type == TYPE_BUSINESS_SCOPE) {
                // Business-type mode has one group, listing the categories of the selected scope.
                selectedScope?.identificationBeen?.size ?: 0
            } else {
                0
            }
        }

        /**
         * Business-type mode shows its single group without a header.
         */
        override fun hasHeader(groupPosition: Int): Boolean {
            return if (type == TYPE_TRAIL) {
                // 审级
                true
            } else {
                // 业务范围
                false
            }
        }

        override fun hasFooter(groupPosition: Int): Boolean {
            return false
        }

        override fun onViewHolderCreated(viewHolder: CacheViewHolder?, viewType: Int) {
        }

        override fun onBindHeaderViewHolder(viewHolder: CacheViewHolder?, groupPosition: Int) {
            viewHolder?.let {
                val view = it.containerView.findViewById<TextView>(R.id.tvTitle)
                view.text = when (groupPosition) {
                    0 -> {
                        "业务范围"
                    }
                    1 -> {
                        // The label for group 1 changes whenever ProjectTypeRepo.isCrimeCase is
                        // true for the selected scope id, so it is re-read on every rebind after a
                        // scope tap.
                        if (ProjectTypeRepo.isCrimeCase(selectedScope?.id)) {
                            "罪名"
                        } else {
                            "案由"
                        }
                    }
                    2 -> {
                        "审理阶段"
                    }
                    3 -> {
                        "委托方身份"
                    }
                    else -> {
                        ""
                    }
                }
            }
        }

        override fun onBindFooterViewHolder(viewHolder: CacheViewHolder?, groupPosition: Int) {
        }

        override fun onBindChildViewHolder(viewHolder: CacheViewHolder?, groupPosition: Int, childPosition: Int) {
            when (type) {
                TYPE_TRAIL -> {
                    viewHolder?.let {
                        when (groupPosition) {
                            0 -> {
                                // 业务范围
                                val bean = projectCreateBeanList[childPosition]
                                it.containerView.findViewById<TextView>(R.id.tvName).text = bean.name
                                // Selection is decided by id, not object identity, so beans found
                                // through ProjectCreateUtil in the setter still highlight.
                                if (bean.id == selectedScope?.id) {
                                    it.itemView.isSelected = true
                                    it.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility = View.VISIBLE
                                } else {
                                    it.itemView.isSelected = false
                                    it.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility = View.INVISIBLE
                                }
                                // Choosing a scope resets every lower level to the first entry of
                                // the new scope's lists, so category, trail and role always stay
                                // inside the chosen scope.
                                it.itemView.singleClick {
                                    selectedScope = bean
                                    selectedCategory = selectedScope?.identificationBeen?.get(0)
                                    selectedTrail = selectedCategory?.trailStageLIst?.get(0)
                                    selectedRole = selectedTrail?.sourceRoleList?.get(0)
                                    notifyDataSetChanged()
                                }
                            }
                            1 -> {
                                // 业务类型
                                val bean = selectedScope?.identificationBeen?.get(childPosition)
                                it.containerView.findViewById<TextView>(R.id.tvName).text = bean?.name
                                if (bean?.id == selectedCategory?.id) {
                                    it.itemView.isSelected = true
                                    it.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility = View.VISIBLE
                                } else {
                                    it.itemView.isSelected = false
                                    it.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility = View.INVISIBLE
                                }
                                // Picking a category keeps the scope but resets trail and role to
                                // the first entries under that category.
                                it.itemView.singleClick {
                                    selectedCategory = bean
                                    selectedTrail = selectedCategory?.trailStageLIst?.get(0)
                                    selectedRole = selectedTrail?.sourceRoleList?.get(0)
                                    notifyDataSetChanged()
                                }
                            }
                            2 -> {
                                // 审级
                                val bean = selectedCategory?.trailStageLIst?.get(childPosition)
                                it.containerView.findViewById<TextView>(R.id.tvName).text = bean?.name
                                if (bean?.id == selectedTrail?.id) {
                                    it.itemView.isSelected = true
                                    it.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility = View.VISIBLE
                                } else {
                                    it.itemView.isSelected = false
                                    it.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility = View.INVISIBLE
                                }
                                it.itemView.singleClick {
                                    // Picking a stage resets only the role, to the first one under
                                    // the new stage.
                                    selectedTrail = bean
                                    selectedRole = selectedTrail?.sourceRoleList?.get(0)
                                    notifyDataSetChanged()
                                }
                            }
                            3 -> {
                                // 身份
                                val bean = selectedTrail?.sourceRoleList?.get(childPosition)
                                it.containerView.findViewById<TextView>(R.id.tvName).text = bean?.name
                                if (bean?.id == selectedRole?.id) {
                                    it.itemView.isSelected = true
                                    it.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility = View.VISIBLE
                                } else {
                                    it.itemView.isSelected = false
                                    it.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility = View.INVISIBLE
                                }
                                it.itemView.singleClick {
                                    // The lowest level has nothing to cascade into, so only the
                                    // role changes.
                                    selectedRole = bean
                                    notifyDataSetChanged()
                                }
                            }
                            else -> {}
                        }
                    }
                }
                TYPE_BUSINESS_SCOPE -> {
                    // 隶属这一级
                    viewHolder?.let {
                        // Same binding as group 1 of trial-level mode, but tapping touches only
                        // the category.
                        val bean = selectedScope?.identificationBeen?.get(childPosition)
                        it.containerView.findViewById<TextView>(R.id.tvName).text = bean?.name
                        if (bean?.id == selectedCategory?.id) {
                            it.itemView.isSelected = true
                            it.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility = View.VISIBLE
                        } else {
                            it.itemView.isSelected = false
                            it.containerView.findViewById<ImageView>(R.id.selectedFlag).visibility = View.INVISIBLE
                        }
                        it.itemView.singleClick {
                            // selectedTrail and selectedRole are left as they are, since confirm
                            // in this mode passes the category without reading them.
                            selectedCategory = bean
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }

        override fun getHeaderLayout(groupPosition: Int): Int {
            return R.layout.item_coop_scope_role_header
        }

        override fun getFooterLayout(groupPosition: Int): Int {
            // Pairs with hasFooter returning false for every group.
            return -1
        }

        override fun getChildLayout(groupPosition: Int): Int {
            return R.layout.item_coop_scope_role_child
        }

        /**
         * These four fields form one chain: each lower value is taken from a list of the value
         * above it, and the cascading click handlers keep it that way.
         */
        var selectedScope: ProjectCreateBean? = null
        var selectedCategory: CategoryChild? = null // 之前业务类型
        var selectedTrail: ProjectStageTrail? = null
        var selectedRole: IdentificationBean? = null

        var projectCreateBeanList = arrayListOf<ProjectCreateBean>()
            set(value) {
                field = value
                // Checks the newly assigned list; with an empty list the old selections are kept
                // and only the rebind below runs.
                if (projectCreateBeanList.isNotEmpty()) {
                    // 默认为第一个
                    selectedScope = if (selectedCreateBean != null) ProjectCreateUtil.findProjectTypeBean(selectedCreateBean?.id, projectCreateBeanList) else projectCreateBeanList[0]
                    // Each lower level is searched by the id at index 0 of the previous bean's
                    // nested list, inside the level just chosen. A result produced by confirm has
                    // one entry per level, so passing it back restores that exact path.
                    selectedCategory = if (selectedCreateBean != null) ProjectCreateUtil.findProjectCategory(selectedCreateBean?.identificationBeen?.get(0)?.id, selectedScope) else selectedScope?.identificationBeen?.get(0)
                    selectedTrail = if (selectedCreateBean != null) ProjectCreateUtil.findStageAndTrail(selectedCreateBean?.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.id, selectedCategory) else selectedCategory?.trailStageLIst?.get(0)
                    selectedRole = if (selectedCreateBean != null) ProjectCreateUtil.findRole(selectedCreateBean?.identificationBeen?.get(0)?.trailStageLIst?.get(0)?.sourceRoleList?.get(0)?.id, selectedTrail) else selectedTrail?.sourceRoleList?.get(0)
                }
                // Runs even for an empty list so the grid redraws with the new counts.
                notifyDataSetChanged()
            }
    }

    companion object {
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_DATA = "extra_data"
        const val EXTRA_PROJECT_SCOPE = "project_scope"
        const val RESULT_TRAIL = "result_trail"

        /**
         * Private, so outside callers choose the mode only through the two factory methods.
         */
        private const val TYPE_TRAIL = 1
        private const val TYPE_BUSINESS_SCOPE = 2

        /**
         * 选择审级
         */
        fun buildSelectTypeIntent(data: ProjectCreateBean?): SelectTrailLevelDialog {
            // Trial-level mode; data may be null, in which case the setter falls back to the first
            // entries.
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_DATA, data)
            bundle.putInt(EXTRA_TYPE, TYPE_TRAIL)
            val fragment = SelectTrailLevelDialog()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * 选择业务类型
         */
        fun buildSelectScopeIntent(data: ProjectCreateBean?, projectScope: String): SelectTrailLevelDialog {
            // Business-type mode also needs the scope id that initView uses to filter the loaded
            // list.
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_DATA, data)
            bundle.putInt(EXTRA_TYPE, TYPE_BUSINESS_SCOPE)
            bundle.putString(EXTRA_PROJECT_SCOPE, projectScope)
            val fragment = SelectTrailLevelDialog()
            fragment.arguments = bundle
            return fragment
        }
    }
}

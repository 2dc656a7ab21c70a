/*
 * Shows the detail page of one project and lets the user open its editor or start an approval that
 * changes its status. The presenter, built from the id and scope arguments, calls back into
 * showBaseInfo and the three member-list methods. Their property setters write every value
 * straight into the views, so they must only run after the view exists. initView builds the
 * adapters and click handlers once. showProjectStatus then fixes which action buttons are visible
 * for each status and permission. Results from the editor and approval screens come back through
 * onActivityResult, which reloads the detail or hands updated member lists to the presenter.
 */
package com.sysator.cicada.project.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.itemdecoration.GridLayoutItemDecoration
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.lawcase.MyGroupAdapter
import com.sysator.cicada.lawcase.MyTeamTagAdapter
import com.sysator.cicada.lawcase.OnProjectStatusChangedListener
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.adviser.edit.EditAdviserProjectActivity
import com.sysator.cicada.lawcase.create.project.litigation.edit.EditLitigationProjectActivity
import com.sysator.cicada.lawcase.create.project.special.edit.EditSpecialProjectActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.ProjectOperationApprovalCreateActivity
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlin.text.replace

/**
 * Acts as the View side of ProjectMoreContract. It owns the presenter it creates and renders
 * whatever the presenter pushes to it.
 */
class ProjectMoreFragment : PresenterFragment<ProjectMoreContract.Presenter>(), ProjectMoreContract.View {

    companion object {
        /**
         * Both values are stored as strings. The scope is read again in the base-info click
         * handler to choose an editor and in createPresenter; only "1", "2" and "3" open an
         * editor.
         */
        fun newInstance(projectId: String, projectScope: String) = ProjectMoreFragment().apply {
            arguments = Bundle().apply {
                putString("project_id_key", projectId)
                putString("project_type_key", projectScope)
            }
        }
    }

    /**
     * Falls back to an empty string when the argument is missing. Every permission check in this
     * class uses this value.
     */
    private val projectId: String by lazy { arguments?.getString("project_id_key") ?: "" }

    private var isFirstInit = true

    /**
     * Assigning this property renders the whole base-info section, so it throws if called before
     * the view exists. The initializer does not run the setter, so nothing is rendered until
     * showBaseInfo assigns a bean.
     */
    private var projectInfo = ProjectDetailBean()
        set(value) {
            val oldInfo = field
            field = value
            // Summary, other party and subject matter show only for type 1; start and end time,
            // address, email and service range show only for type 3. For example, type 2 shows
            // neither group.
            requireView().findViewById<LinearLayout>(R.id.layoutProjectSummary).isVisible = value.type == 1
            requireView().findViewById<RecyclerView>(R.id.recyclerViewOtherParty).isVisible = value.type == 1
            requireView().findViewById<LinearLayout>(R.id.layoutSubjectMatter).isVisible = value.type == 1
            val type = value.type.toString()
            requireView().findViewById<LinearLayout>(R.id.layoutStartTime).isVisible = type == "3"
            requireView().findViewById<LinearLayout>(R.id.layoutEndTime).isVisible = type == "3"
            requireView().findViewById<LinearLayout>(R.id.layoutAddress).isVisible = type == "3"
            requireView().findViewById<LinearLayout>(R.id.layoutEmail).isVisible = type == "3"
            requireView().findViewById<LinearLayout>(R.id.layoutServiceRange).isVisible = type == "3"
            // Type 1 labels the row as category plus trial stage and shows the role row. Every
            // other type shows only the category and hides the role row.
            if (value.type == 1) {
                /// 诉讼案件
                requireView().findViewById<TextView>(R.id.txtIdentityTypeKey).text = "类型/审理阶段"
                requireView().findViewById<TextView>(R.id.txtIdentityType).text = "${value.projectCategoryName}-${value.trialStageName}"

                requireView().findViewById<LinearLayout>(R.id.layoutRoleType).isVisible = true
                requireView().findViewById<TextView>(R.id.txtRoleTypeKey).text = "委托身份"
                requireView().findViewById<TextView>(R.id.txtRoleType).text = value.roleName
            } else {
                requireView().findViewById<TextView>(R.id.txtIdentityTypeKey).text = "业务类型"
                requireView().findViewById<TextView>(R.id.txtIdentityType).text = value.projectCategoryName
                requireView().findViewById<LinearLayout>(R.id.layoutRoleType).isVisible = false
            }
            requireView().findViewById<TextView>(R.id.txtScopeBusinessValue).text = value.projectScopeName
            // A null or empty text is shown as "无"; the same fallback is used for the other
            // optional text fields below.
            requireView().findViewById<TextView>(R.id.txtProjectSummaryValue).text = value.summary?.takeUnless { it.isEmpty() } ?: "无"
            requireView().findViewById<TextView>(R.id.txtProjectCustomNameValue).text = value.customNumber?.takeUnless { it.isEmpty() } ?: "无"
            requireView().findViewById<TextView>(R.id.txtProjectNameValue).text = value.name?.takeUnless { it.isEmpty() } ?: "无"
            // Matches on the text of priority: "0" and "1" get their own labels, and any other
            // value, such as 2 or -1, falls into the last label.
            when (value.priority.toString()) {
                "0" -> requireView().findViewById<TextView>(R.id.txtProjectPriorityValue).text = "普通"
                "1" -> requireView().findViewById<TextView>(R.id.txtProjectPriorityValue).text = "紧急"
                else -> requireView().findViewById<TextView>(R.id.txtProjectPriorityValue).text = "非常紧急"
            }
            requireView().findViewById<TextView>(R.id.txtSubjectMatterValue).text = FormatNumber.addThousandSeparator(value.subjectMatter)

            /// 时间
            requireView().findViewById<TextView>(R.id.txtStartTimeValue).text = value.startTime?.replace("-", ".")?.takeUnless { it.isEmpty() } ?: "无"
            requireView().findViewById<TextView>(R.id.txtEndTimeValue).text = value.endTime?.replace("-", ".")?.takeUnless { it.isEmpty() } ?: "无"
            requireView().findViewById<TextView>(R.id.txtEmailValue).text = value.email?.takeUnless { it.isEmpty() } ?: "无"
            requireView().findViewById<TextView>(R.id.txtAddressValue).text = value.address?.takeUnless { it.isEmpty() } ?: "无"
            requireView().findViewById<TextView>(R.id.txtServiceRangeValue).text = value.serviceRange?.takeUnless { it.isEmpty() } ?: "无"
            requireView().findViewById<TagLayout>(R.id.layoutTeamValue).apply {
                // A fresh adapter is built on every assignment, so the team tags always reflect
                // the latest orgInfo.
                adapter = MyTeamTagAdapter(requireActivity()).also { it.set(value.orgInfo) }
                orientation = 2
            }
            // An empty group list hides the tag layout and shows the empty-group text instead. A
            // non-empty list does the reverse and rebinds a new adapter.
            if (value.groups.isEmpty()) {
                requireView().findViewById<TagLayout>(R.id.layoutTagValue).isVisible = false
                requireView().findViewById<TextView>(R.id.txtEmptyGroup).isVisible = true
            } else {
                requireView().findViewById<TextView>(R.id.txtEmptyGroup).isVisible = false
                requireView().findViewById<TagLayout>(R.id.layoutTagValue).apply {
                    isVisible = true
                    adapter = MyGroupAdapter(requireActivity()).also { it.set(value.groups) }
                    orientation = 2
                }
            }
            requireView().findViewById<TextView>(R.id.txtProjectDescriptionValue).text = value.description?.takeUnless { it.isEmpty() } ?: "无"
            // Only a visibleRange whose text is exactly "1" shows the team-visible label. Any
            // other value shows the project-members label.
            requireView().findViewById<TextView>(R.id.txtProjectPermissionValue).text = if (value.visibleRange.toString() != "1") "项目成员可见" else "团队成员可见"
            // The safe call skips the refresh when the list has no adapter at all. findAdapter
            // still throws if the adapter chain holds no adapter of the requested type.
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCustomerInformation).findAdapter<CustomerInfoAdapter>()?.refresh(value.customerInfos, null)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewOtherParty).findAdapter<AutoRefreshAdapter<CacheViewHolder, String>>()?.refresh(value.oppositeInfos, null)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCustomFields).findAdapter<AutoRefreshAdapter<CacheViewHolder, CustomFieldBean>>()?.refresh(value.customInfos, null)

            // The status row and action buttons are redrawn on every assignment.
            showProjectStatus(value.status)
            // The activity is told about a status change only when the previous status was
            // non-zero and differs from the new one. A change from 0 to 1 is not reported.
            if (oldInfo.status != 0 && oldInfo.status != value.status) {
                (activity as? OnProjectStatusChangedListener)?.onStatusChanged(value.status)
            }
        }

    /**
     * Each of the three member-list setters refreshes its grid adapter first and stores the list
     * afterwards. Assigning them also needs the view to exist.
     */
    private var sourceLawyers = arrayListOf<MemberBean>()
        set(value) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSourceLawyer).findAdapter<MemberAdapter>()?.refresh(value, null)
            field = value
        }

    private var sponsors = arrayListOf<MemberBean>()
        set(value) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSponsor).findAdapter<MemberAdapter>()?.refresh(value, null)
            field = value
        }

    private var members = arrayListOf<MemberBean>()
        set(value) {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewMember).findAdapter<MemberAdapter>()?.refresh(value, null)
            field = value
        }

    /**
     * Unwraps nested [AbsAdapterWrapper]s until an adapter of type [T] is reached.
     * Returns null when the list has no adapter and throws when none of the wrapped adapters is a [T].
     */
    private inline fun <reified T : RecyclerView.Adapter<*>> RecyclerView.findAdapter(): T? {
        var current: RecyclerView.Adapter<*> = adapter ?: return null
        // Stops at the first adapter that is a T or is not a wrapper. For a wrapper around a
        // wrapper around a MemberAdapter, the loop steps twice.
        while (current is AbsAdapterWrapper<*> && current !is T) {
            current = current.wrappedAdapter
        }
        return current as? T ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useLazy = false
    }

    override fun getLayoutId(): Int = R.layout.fragment_project_more

    override fun initView() {
        showOrHideState()

        // Without MODIFY_BASE_INFO permission the click does nothing, apart from a toast when
        // Permissions.shouldToast allows one.
        requireView().findViewById<LinearLayout>(R.id.layoutBaseInfo).singleClick {
            if (!Permissions.hasWritePermission(projectId, "MODIFY_BASE_INFO")) {
                if (Permissions.shouldToast(projectId)) ToastUtils.showToast("你没有操作权限")
                return@singleClick
            } else {
                // Copies the fragment's current member lists into the bean before it goes to the
                // editor, so the editor sees the latest lists.
                projectInfo.apply {
                    sourceLawyers = this@ProjectMoreFragment.sourceLawyers
                    mainMemberList = this@ProjectMoreFragment.sponsors
                    memberList = this@ProjectMoreFragment.members
                }
                // The scope argument picks the editor activity, and a scope outside "1" to "3"
                // opens nothing. Request code 1 makes onActivityResult reload the project detail.
                when (arguments?.getString("project_type_key") ?: "") {
                    "1" -> { startActivityWithTransition(EditLitigationProjectActivity.newInstance(activityOrThrowable, projectInfo), 1) }
                    "2" -> { startActivityWithTransition(EditSpecialProjectActivity.newInstance(activityOrThrowable, projectInfo), 1) }
                    "3" -> { startActivityWithTransition(EditAdviserProjectActivity.newInstance(activityOrThrowable, projectInfo), 1) }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewSourceLawyer).also {
            // Five avatars per row with 14dp start and end spacing. The sponsor and member grids
            // below use the same setup.
            it.layoutManager = GridLayoutManager(activityOrThrowable, 5)
            it.adapter = MemberAdapter()
            it.addItemDecoration(GridLayoutItemDecoration().apply { setStartAndEndDecoration(WindowUtils.dip2Px(14f)) })
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCustomerInformation).also {
            it.layoutManager = LinearLayoutManager(activityOrThrowable)
            it.adapter = CustomerInfoAdapter(it.context)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewOtherParty).also {
            it.layoutManager = LinearLayoutManager(activityOrThrowable)
            // Each row shows one other-party name string taken from oppositeInfos.
            it.adapter = object : AutoRefreshAdapter<CacheViewHolder, String>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.create_project_child_other_party_2, parent, false)
                    return CacheViewHolder(itemView)
                }

                override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                    holder.containerView.findViewById<TextView>(R.id.txtOtherPartyValue).text = this[position]
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCustomFields).also {
            it.layoutManager = LinearLayoutManager(activityOrThrowable)
            it.adapter = object : AutoRefreshAdapter<CacheViewHolder, CustomFieldBean>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.create_project_child_custom_fields, parent, false)
                    // The edit icon is hidden once, when the holder is created. Recycled holders
                    // keep it hidden, so onBindViewHolder does not need to touch it.
                    return CacheViewHolder(itemView).also { holder -> holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomFields).isGone = true }
                }

                override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                    val bean = this[position]
                    holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsKey).text = bean.name
                    holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsValue).text = bean.content
                }
            }
        }


        requireView().findViewById<RecyclerView>(R.id.recyclerViewSponsor).also {
            it.layoutManager = GridLayoutManager(activityOrThrowable, 5)
            it.adapter = MemberAdapter()
            it.addItemDecoration(GridLayoutItemDecoration().apply { setStartAndEndDecoration(WindowUtils.dip2Px(14f)) })
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewMember).also {
            it.layoutManager = GridLayoutManager(activityOrThrowable, 5)
            it.adapter = MemberAdapter()
            it.addItemDecoration(GridLayoutItemDecoration().apply { setStartAndEndDecoration(WindowUtils.dip2Px(14f)) })
        }

        // Visibility set here depends on permission alone. showProjectStatus overrides it once
        // base info arrives. Clicks are ignored while status is 6. This button sends operation 4
        // with request code 4.
        requireView().findViewById<TextView>(R.id.txtActive).apply {
            if (Permissions.hasWritePermission(projectId, "ACTIVE_ITEM")) {
                isVisible = true
                singleClick {
                    if (projectInfo.status != 6) {
                        startActivityWithTransition(
                                ProjectOperationApprovalCreateActivity.open(
                                        activityOrThrowable,
                                        4,
                                        ProjectInfo(projectId, projectInfo.name ?: "")
                                ), 4
                        )
                    }
                }
            } else {
                isVisible = false
            }
        }

        // Same pattern as the button above, gated by ABORT_ITEM and sending operation 3.
        requireView().findViewById<TextView>(R.id.txtPause).apply {
            if (Permissions.hasWritePermission(projectId, "ABORT_ITEM")) {
                isVisible = true
                singleClick {
                    if (projectInfo.status != 6) {
                        startActivityWithTransition(
                                ProjectOperationApprovalCreateActivity.open(
                                        activityOrThrowable,
                                        3,
                                        ProjectInfo(projectId, projectInfo.name ?: "")
                                ), 4
                        )
                    }
                }
            } else {
                isVisible = false
            }
        }

        // Same pattern, gated by FILE_ITEM and sending operation 2.
        requireView().findViewById<TextView>(R.id.txtStop).apply {
            if (Permissions.hasWritePermission(projectId, "FILE_ITEM")) {
                isVisible = true
                singleClick {
                    if (projectInfo.status != 6) {
                        startActivityWithTransition(
                                ProjectOperationApprovalCreateActivity.open(
                                        activityOrThrowable,
                                        2,
                                        ProjectInfo(projectId, projectInfo.name ?: "")
                                ), 4
                        )
                    }
                }
            } else {
                isVisible = false
            }
        }

        // Same pattern, gated by DELETE_ITEM and sending operation 5. onActivityResult treats a
        // returned operation of 5 as a reason to close the page.
        requireView().findViewById<TextView>(R.id.txtDelete).apply {
            if (Permissions.hasWritePermission(projectId, "DELETE_ITEM")) {
                isVisible = true
                singleClick {
                    if (projectInfo.status != 6) {
                        startActivityWithTransition(
                                ProjectOperationApprovalCreateActivity.open(
                                        activityOrThrowable,
                                        5,
                                        ProjectInfo(projectId, projectInfo.name ?: "")
                                ), 4
                        )
                    }
                }
            } else {
                isVisible = false
            }
        }
    }

    /**
     * Shows the base-info edit icon only when the user holds MODIFY_BASE_INFO for this project. It
     * runs from initView and again each time the fragment is unhidden.
     */
    private fun showOrHideState() {
        if (Permissions.hasWritePermission(projectId, "MODIFY_BASE_INFO")) {
            requireView().findViewById<IconFontTextView>(R.id.layoutBaseInfo_icon).isVisible = true
        } else {
            requireView().findViewById<IconFontTextView>(R.id.layoutBaseInfo_icon).isVisible = false
        }
    }

    /**
     * Reads the arguments directly, using empty strings when they are missing, and does not go
     * through the lazy projectId.
     */
    override fun createPresenter(): ProjectMorePresenter =
            ProjectMorePresenter(this, ProjectMoreModule(), arguments?.getString("project_id_key") ?: "", arguments?.getString("project_type_key") ?: "")

    override fun showBaseInfo(projectInfo: ProjectDetailBean) {
        // The scroll view is made visible before the bean is rendered, so the content appears with
        // the first loaded detail.
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).isVisible = true
        this.projectInfo = projectInfo
    }

    /**
     * Sets the status badge and recomputes which action buttons appear. Each visible button still
     * depends on its own permission.
     */
    private fun showProjectStatus(status: Int) {
        /// 审批中，已终止，已归档显示
        val visible = status == 2 || status == 6 || status == 3
        requireView().findViewById<ImageView>(R.id.imgStatus).isVisible = visible
        // Status 2 and 6 get their own drawables. Every other status gets the archive drawable,
        // though the badge stays hidden unless the status is 2, 3 or 6.
        requireView().findViewById<ImageView>(R.id.imgStatus).setImageResource(
                when (status) {
                    2 -> R.drawable.icon_status_stop
                    6 -> R.drawable.icon_status_approving
                    else -> R.drawable.icon_status_archive
                }
        )
        // All four buttons are hidden first, so each status branch only has to switch on the
        // buttons it allows.
        requireView().findViewById<TextView>(R.id.txtActive).isGone = true
        requireView().findViewById<TextView>(R.id.txtPause).isGone = true
        requireView().findViewById<TextView>(R.id.txtStop).isGone = true
        requireView().findViewById<TextView>(R.id.txtDelete).isGone = true
        // For example, status 1 with only ABORT_ITEM permission shows just the pause button.
        // Status 6, or any status without a branch, leaves every button hidden.
        when (status) {
            0 -> {
                requireView().findViewById<TextView>(R.id.txtDelete).isVisible = Permissions.hasWritePermission(projectId, "DELETE_ITEM")
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.txtPause).isVisible = Permissions.hasWritePermission(projectId, "ABORT_ITEM")
                requireView().findViewById<TextView>(R.id.txtStop).isVisible = Permissions.hasWritePermission(projectId, "FILE_ITEM")
                requireView().findViewById<TextView>(R.id.txtDelete).isVisible = Permissions.hasWritePermission(projectId, "DELETE_ITEM")
            }
            2 -> {  /// 已终止
                requireView().findViewById<TextView>(R.id.txtActive).isVisible = Permissions.hasWritePermission(projectId, "ACTIVE_ITEM")
                requireView().findViewById<TextView>(R.id.txtStop).isVisible = Permissions.hasWritePermission(projectId, "FILE_ITEM")
                requireView().findViewById<TextView>(R.id.txtDelete).isVisible = Permissions.hasWritePermission(projectId, "DELETE_ITEM")
            }
            3 -> {  /// 已归档
                requireView().findViewById<TextView>(R.id.txtDelete).isVisible = Permissions.hasWritePermission(projectId, "DELETE_ITEM")
            }
            else -> {}
        }
    }

    override fun showVisibleRangeChanged(visibleRange: String?) {
        // Sends a local broadcast with the action "visibleRangeChanged"; the extra may be null.
        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(Intent("visibleRangeChanged").putExtra("visibleRange", visibleRange))
    }

    override fun showSourceLawyerList(sourceLawyers: ArrayList<MemberBean>) {
        // The bean's list object is emptied and refilled in place, not swapped for a new one.
        projectInfo.sourceLawyers.clear()
        projectInfo.sourceLawyers.addAll(sourceLawyers)
        // The empty hint depends only on the source-lawyer list.
        requireView().findViewById<TextView>(R.id.txtEmpty).isVisible = sourceLawyers.isEmpty()
        this.sourceLawyers = sourceLawyers
    }

    override fun showSponsorList(members: ArrayList<MemberBean>) {
        projectInfo.mainMemberList.clear()
        projectInfo.mainMemberList.addAll(members)
        this.sponsors = members
    }

    override fun showMemberList(members: ArrayList<MemberBean>) {
        projectInfo.memberList.clear()
        projectInfo.memberList.addAll(members)
        this.members = members
    }

    /**
     * Results that were cancelled or came back without an Intent are ignored. That includes an
     * approval result with no data, which therefore causes no reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && data != null) {
            when (requestCode) {
                // The editor returned OK, so the whole detail is fetched again and reaches the
                // setters through showBaseInfo.
                1 -> presenter.onGetProjectDetail()
                2 -> {
                    if (data.getBooleanExtra("changed", false)) {
                        val members = data.getParcelableArrayListExtra<MemberBean>("users")
                        // Request codes 2, 3 and 5 pass list kinds 1, 0 and 2 to the presenter.
                        // They do so only when the result is flagged as changed.
                        presenter.updateMemberList(1, members)
                    }
                }
                3 -> {
                    if (data.getBooleanExtra("changed", false)) {
                        val members = data.getParcelableArrayListExtra<MemberBean>("users")
                        presenter.updateMemberList(0, members)
                    }
                }
                4 -> {
                    val operation = data.getIntExtra("operation", 0)
                    // Operation 5 is the code the delete button sends. The host activity gets an
                    // OK result asking for a refresh of this project id.
                    if (5 == operation) {
                        activity?.apply {
                            setResult(Activity.RESULT_OK, Intent().putExtra("refresh", true).putExtra("projectId", projectInfo.id))
                        }
                        if (5 == operation) {
                            // Returning here skips the detail reload, because the page is being
                            // closed.
                            activity?.onBackPressed()
                            return
                        }
                    }
                    // Any other approval result refreshes the detail so the new status and buttons
                    // appear.
                    presenter.onGetProjectDetail()
                }
                5 -> {
                    if (data.getBooleanExtra("changed", false)) {
                        val members = data.getParcelableArrayListExtra<MemberBean>("users")
                        presenter.updateMemberList(2, members)
                    }
                }
                6 -> {
                    // The selected groups list may be null when the extra is absent. It is passed
                    // on unchanged.
                    presenter.onBindGroups(data.getParcelableArrayListExtra("selectedGroup"))
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Re-checks the edit-icon permission each time the fragment becomes visible again.
        if (!hidden) {
            showOrHideState()
        }
    }

    /**
     * Binds each MemberBean to one grid cell holding its avatar and username. It serves the
     * source-lawyer, sponsor and member grids.
     */
    class MemberAdapter : AutoRefreshAdapter<CacheViewHolder, MemberBean>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder =
                CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_project_more_member, parent, false))

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val bean = this[position]
            holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(bean)
            holder.containerView.findViewById<TextView>(R.id.txtUsername).text = bean.username
        }
    }
}

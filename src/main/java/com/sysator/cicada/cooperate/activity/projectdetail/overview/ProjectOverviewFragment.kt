/*
 * Renders one project's overview and builds the row of action buttons for it.
 * onProjectDetailLoaded fills the views and stores the detail in projectDetail.
 * onUserProjectAccessLoaded reads that stored status, so the detail has to arrive first, or the
 * status falls back to 0 and no buttons appear. Every button routes to a delete dialog, to the
 * edit screen, or to presenter.checkUserNeedApproval. The presenter answers through
 * onCheckApprovalSuccess, which opens ProjectOperateDialog or calls the hosting
 * ProjectDetailActivity. Reloads are requested only indirectly, by posting
 * UpdateProjectDetailEvent on CicadaEventBus.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.overview

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.lihang.ShadowLayout
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.cooperate.activity.create.ProjectPriority
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.editproject.EditProjectActivity
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.cooperate.entity.ProjectMember
import com.sysator.cicada.cooperate.entity.UpdateProjectDetailEvent
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.TagLayout.TagAdapter
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.text.DecimalFormat

/**
 * As a RefreshAgent, this fragment never reloads data itself; every refresh path here, including
 * the edit result and the operate dialogs' success callbacks, ends in posting
 * UpdateProjectDetailEvent.
 */
class ProjectOverviewFragment : PresenterFragment<ProjectOverviewContract.Presenter>(), ProjectOverviewContract.View, RefreshAgent {

    override fun createPresenter() = ProjectOverviewPresenter(this, ProjectOverviewModule())

    /**
     * Holds the trial rows for lawsuit cases; it is not set on the RecyclerView directly but is
     * the client of statusWrapper, which is what the list shows.
     */
    private val adapter = ProjectOverviewAdapter()

    /**
     * isLoading is ignored; the method only posts the update event, so the reload happens wherever
     * that event is handled.
     */
    override fun refresh(isLoading: Boolean) {
        CicadaEventBus.send(UpdateProjectDetailEvent())
    }

    companion object {
        /**
         * Request code for EditProjectActivity, matched in onActivityResult to decide whether to
         * request a reload.
         */
        private const val REQUEST_EDIT = 0

        /**
         * Arguments are an empty Bundle; nothing in this fragment reads them.
         */
        fun newInstance(): ProjectOverviewFragment {
            return ProjectOverviewFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_project_overview
    }

    /**
     * Uses requireView, so it must run after the view exists; reading statusWrapper here is also
     * what triggers its lazy setup.
     */
    override fun initView() {

        requireView().findViewById<RecyclerView>(R.id.rvTrailList).apply {
            this.layoutManager = LinearLayoutManager(requireContext())
            this.addItemDecoration(ProjectOverviewItemDecoration())
            this.adapter = statusWrapper
        }

        requireView().findViewById<TagLayout>(R.id.tagMember).apply {
            this.setAdapter(memberAdapter)
        }
    }

    /**
     * Lazy because it needs requireContext and requireView, which are not available at
     * construction. It registers status -2 with a placeholder trial row whose stage, reason and
     * role read "-", and starts in status -1.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {

            //设置以哪个adapter为主体,使用恢复默认状态
            this.setClient(this@ProjectOverviewFragment.adapter)

            //添加空状态视图
            val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.item_project_trail_level_simple,
                requireView().findViewById<RecyclerView>(R.id.rvTrailList), false)
            val emptyViewHolder = CacheViewHolder(emptyView).apply {
                this.containerView.findViewById<TextView>(R.id.tvStageValue).text = "-"
                this.containerView.findViewById<TextView>(R.id.tvReasonValue).text = "-"
                this.containerView.findViewById<TextView>(R.id.tvReasonKey).text = "案由"
                this.containerView.findViewById<TextView>(R.id.tvRoleValue).text = "-"
            }
            // Status -2 is the key that onProjectDetailLoaded switches to when the trial list is
            // empty.
            this.addStatusView(-2, emptyViewHolder)

            //设置当前状态
            this.setCurrentStatus(-1)
        }
    }

    /**
     * Lawsuit cases show the trial list and hide the scope group; every other type does the
     * reverse and shows a mapped scope name. The common fields, the merged members, the optional
     * dates and the custom fields are then filled for both kinds.
     */
    fun onProjectDetailLoaded(projectDetailInfo: ProjectDetailInfo) {
        if (ProjectTypeRepo.isLawSuitCase(projectDetailInfo.projectType)) {
            requireView().findViewById<Group>(R.id.groupScope).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvTrailList).visibility = View.VISIBLE
            // A null trial list becomes an empty list, so the emptiness check below still runs and
            // selects the placeholder.
            adapter.refresh(projectDetailInfo.projectTrialList ?: ArrayList(), null)
            // The predicate is adapter.isEmpty(), so status -2 is requested only when the
            // refreshed list has no rows.
            statusWrapper.setCurrentStatusIf(-2) {
                adapter.isEmpty()
            }
        } else {
            requireView().findViewById<Group>(R.id.groupScope).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvTrailList).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvScopeValue)
                .text =
                ProjectTypeRepo.mapReasonToName(projectDetailInfo.projectType, projectDetailInfo.entrustedMatter)
                    .let {
                        // A null or blank mapped name shows "-" instead of an empty field.
                        if (it.isNullOrBlank()) {
                            "-"
                        } else {
                            it
                        }
                    }
        }

        // The pattern groups thousands and forces two decimals: an amount of 1234.5 shows
        // "1,234.50" followed by the 元 suffix, and a null amount shows "0.00".
        requireView().findViewById<TextView>(R.id.tvAmountValue).text =
            "${DecimalFormat(",##0.00").format(projectDetailInfo.amount ?: 0f)}元"

        // level is treated as a 1-based index into ProjectPriority.values(): level 3 reads index
        // 2, and a null level counts as 1 and reads the first entry. Values outside 1..size have
        // no entry to read.
        requireView().findViewById<TextView>(R.id.tvPriorityValue).setText(
            ProjectPriority.values().get(
                (projectDetailInfo.level ?: 1).dec()
            ).priority
        )
        requireView().findViewById<TextView>(R.id.tvDescValue).setText(
            projectDetailInfo.projectDesc?.let { if (it.isBlank()) "-" else it } ?: "-"
        )
        // memberList is the backing list that memberAdapter reads on demand, so it is cleared and
        // refilled before updateData asks the TagLayout to redraw.
        memberList.clear()

        // Members are keyed by userId so that a person in several groups shows once. The groups go
        // in primary, pioneer, lesser order, and a later group overwrites an earlier one, so a
        // user in both primary and lesser keeps the lesser entry. Every null userId shares the key
        // "", so those members collapse into one tag. HashMap iteration order is unspecified, so
        // tag order does not follow group order.
        val mm = HashMap<String, ProjectMember>()
        val primary = projectDetailInfo.primaryLawyers
        primary?.forEach {
            mm[it.userId ?: ""] = it
        }

        val par = projectDetailInfo.pioneerLawyers
        par?.forEach {
            mm[it.userId ?: ""] = it
        }

        val less = projectDetailInfo.lesserLawyers
        less?.forEach {
            mm[it.userId ?: ""] = it
        }

        memberList.addAll(mm.values)

        requireView().findViewById<TagLayout>(R.id.tagMember).updateData()

        // Stored for the later access, edit and operate calls, which all read projectDetail rather
        // than taking a parameter.
        projectDetail = projectDetailInfo


        //更新开始结束时间
        if (ProjectTypeRepo.mapScopeToInt(projectDetailInfo.projectType ?: "") == 5) {
            // Shown only when mapScopeToInt returns 5; a null project type is passed as "".
            requireView().findViewById<Group>(R.id.groupStartEndTime).visibility = View.VISIBLE
            try {
                // Keeps the first ten characters of each time string. A string shorter than ten
                // throws and is caught below, and then neither text view is updated.
                val startTime = projectDetailInfo.startTime?.substring(0, 10) ?: "-"
                val endTime = projectDetailInfo.endTime?.substring(0, 10) ?: "-"
                requireView().findViewById<TextView>(R.id.tvStartTimeValue).text = startTime
                requireView().findViewById<TextView>(R.id.tvEndTimeValue).text = endTime
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            requireView().findViewById<Group>(R.id.groupStartEndTime).visibility = View.GONE
        }


        //更新自定义字段
        projectDetailInfo.customField.let { customFields ->
            if (customFields.isNullOrEmpty()) {
                requireView().findViewById<Group>(R.id.groupCustomField).visibility = View.GONE
            } else {
                requireView().findViewById<Group>(R.id.groupCustomField).visibility = View.VISIBLE
                requireView().findViewById<LinearLayoutCompat>(R.id.llCustomFieldContainer).removeAllViews()
                customFields.forEach {
                    val customV = LayoutInflater.from(requireContext())
                        .inflate(
                            R.layout.item_coop_overview_custom_field,
                            requireView().findViewById<LinearLayoutCompat>(R.id.llCustomFieldContainer),
                            false
                        ).apply {
                            findViewById<TextView>(R.id.tvCustomFieldKey).text = it.name
                            findViewById<TextView>(R.id.tvCustomFieldValue).text = it.value
                        }
                    requireView().findViewById<LinearLayoutCompat>(R.id.llCustomFieldContainer).addView(customV)
                }
            }
        }

    }

    private var userAccess: ArrayList<String>? = null

    /**
     * Gathers non-null user ids from the primary, lesser and pioneer groups and checks whether the
     * session's userId is among them. It returns false when no detail is stored.
     */
    private fun meInProjectMember(): Boolean {
        val users = ArrayList<String>()
        projectDetail?.primaryLawyers?.mapNotNull { it.userId }?.let {
            users.addAll(it)
        }
        projectDetail?.lesserLawyers?.mapNotNull { it.userId }?.let {
            users.addAll(it)
        }
        projectDetail?.pioneerLawyers?.mapNotNull { it.userId }?.let {
            users.addAll(it)
        }
        if (users.contains(SessionProvider.get().userId)) {
            return true
        }
        return false
    }

    /**
     * access holds ProjectOperateAccess names, matched with .name. Status 1 offers delete to
     * members or when isSupper is true, submit always, and edit only with access, with no isSupper
     * bypass. Status 3 offers archive, stop, invalidate and edit; status 9 offers activate and
     * invalidate. Each of these is given with the matching access or when isSupper is true. Any
     * other status adds nothing. The order of additions is the left-to-right order of the buttons.
     */
    fun onUserProjectAccessLoaded(access: ArrayList<String>) {
        userAccess = access
        // The container is emptied first, so calling this again rebuilds the row rather than
        // stacking buttons.
        requireView().findViewById<LinearLayout>(R.id.llBtnContainer).removeAllViews()

        val showA = ArrayList<ProjectOperateAccess>()
        when (projectDetail?.projectStatus ?: 0) {
            1 -> {
                if (meInProjectMember() || StoredUserSources.isSupper()) {
                    showA.add(ProjectOperateAccess.DELETE_PRE_PROJECT)
                }
                showA.add(ProjectOperateAccess.SUBMIT_PRE_PROJECT)
                if (access.contains(ProjectOperateAccess.EDIT_OVERVIEW.name)) {
                    showA.add(ProjectOperateAccess.EDIT_OVERVIEW)
                }
            }
            3 -> {
                if (access.contains(ProjectOperateAccess.ARCHIVED_PROJECT.name) || StoredUserSources.isSupper()) {
                    showA.add(ProjectOperateAccess.ARCHIVED_PROJECT)
                }
                if (access.contains(ProjectOperateAccess.STOP_PROJECT.name) || StoredUserSources.isSupper()) {
                    showA.add(ProjectOperateAccess.STOP_PROJECT)
                }
                if (access.contains(ProjectOperateAccess.INVALID_PROJECT.name) || StoredUserSources.isSupper()) {
                    showA.add(ProjectOperateAccess.INVALID_PROJECT)
                }
                if (access.contains(ProjectOperateAccess.EDIT_OVERVIEW.name) || StoredUserSources.isSupper()) {
                    showA.add(ProjectOperateAccess.EDIT_OVERVIEW)
                }
            }
            9 -> {
                if (access.contains(ProjectOperateAccess.ACTIVATE_PROJECT.name) || StoredUserSources.isSupper()) {
                    showA.add(ProjectOperateAccess.ACTIVATE_PROJECT)
                }
                if (access.contains(ProjectOperateAccess.INVALID_PROJECT.name) || StoredUserSources.isSupper()) {
                    showA.add(ProjectOperateAccess.INVALID_PROJECT)
                }
            }
        }

        // The shadowed container is hidden entirely when no action qualifies, so an empty bar is
        // never shown.
        requireView().findViewById<ShadowLayout>(R.id.slBtnContainer).visibility = if (showA.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        showA.forEach {
            val btn = DrawIconFontTextView(requireContext())
            // Zero width with weight 1 makes the N buttons split the row equally, for example
            // three buttons each take a third.
            val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
            btn.gravity = Gravity.CENTER
            lp.weight = 1f
            lp.gravity = Gravity.CENTER_VERTICAL
            // sp2px already converts to pixels, so the size is set in COMPLEX_UNIT_PX to avoid
            // scaling it twice.
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, WindowUtils.sp2px(requireContext(), 14f).toFloat())
            btn.setTextColor(Color.parseColor("#FF4B5467"))
            btn.size = WindowUtils.dip2Px(14f)
            btn.space = WindowUtils.dip2Px(4f)
            btn.position = DrawIconFontTextView.IconPosition.TOP
            btn.color = Color.parseColor("#FF4B5467")
            btn.layoutParams = lp
            when (it) {
                ProjectOperateAccess.DELETE_PRE_PROJECT -> {
                    btn.text = "删除"
                    btn.icon = getString(R.string.icon_project_delete)
                }
                ProjectOperateAccess.SUBMIT_PRE_PROJECT -> {
                    btn.text = "立项"
                    btn.icon = getString(R.string.icon_project_submit)
                }
                ProjectOperateAccess.EDIT_OVERVIEW -> {
                    btn.text = "编辑"
                    btn.icon = getString(R.string.icon_project_edit)
                }
                ProjectOperateAccess.INVALID_PROJECT -> {
                    btn.text = "作废"
                    btn.icon = getString(R.string.icon_project_invalid)
                }
                ProjectOperateAccess.STOP_PROJECT -> {
                    btn.text = "中止"
                    btn.icon = getString(R.string.icon_project_stop)
                }
                ProjectOperateAccess.ARCHIVED_PROJECT -> {
                    btn.text = "归档"
                    btn.icon = getString(R.string.icon_project_archive)
                }
                ProjectOperateAccess.ACTIVATE_PROJECT -> {
                    btn.text = "激活"
                    btn.icon = getString(R.string.icon_project_active)
                }
                else -> {

                }
            }

            val operate = it
            // Delete, submit and edit have their own handlers; invalidate, stop, archive and
            // activate all go through operateProject and the approval check.
            btn.singleClick {
                when (operate) {
                    ProjectOperateAccess.DELETE_PRE_PROJECT -> showDeleteDialog()
                    ProjectOperateAccess.SUBMIT_PRE_PROJECT -> submitCreate()
                    ProjectOperateAccess.EDIT_OVERVIEW -> goEditProject()
                    else -> operateProject(operate)
                }
            }

            requireView().findViewById<LinearLayout>(R.id.llBtnContainer).addView(btn)

        }

        requireView().findViewById<LinearLayout>(R.id.llBtnContainer).invalidate()

    }

    private var projectDetail: ProjectDetailInfo? = null

    private val memberList = ArrayList<ProjectMember>()

    /**
     * Reads memberList at call time rather than holding a copy, which is why onProjectDetailLoaded
     * only needs to refill the list and call updateData.
     */
    private val memberAdapter = object : TagAdapter() {

        override fun getCount(): Int {
            return memberList.size
        }

        // Inflates a fresh tag view on each call. The avatar is built from a MemberBean whose id
        // falls back to "" when userId is null.
        override fun getView(position: Int, parent: ViewGroup?): View {
            val view =
                LayoutInflater.from(parent?.context).inflate(R.layout.item_project_member_tag, parent, false)

            memberList[position].let {
                view.findViewById<IconFontTextView>(R.id.ivAvatar).loadAvatar(
                    MemberBean(
                        peopleId = it.userId ?: "",
                        peopleName = it.name,
                        headImagePath = it.headImage,
                        phone = it.phone
                    )
                )
                view.findViewById<TextView>(R.id.tvMemberName).text = it.name
            }

            return view
        }

    }

    override fun showError(t: Throwable?) {
        super.showError(t)
    }

    /**
     * Maps each of the four status actions to an ApprovalType for the presenter; the reply comes
     * back in onCheckApprovalSuccess. Nothing happens when the detail or its projectId is null,
     * and any other action throws.
     */
    fun operateProject(operate: ProjectOperateAccess) {
        projectDetail?.let {
            it.projectId?.let { id ->
                when (operate) {
                    ProjectOperateAccess.INVALID_PROJECT -> {
                        presenter.checkUserNeedApproval(id, ApprovalType.DEPRECATED_PROJECT)
                    }
                    ProjectOperateAccess.STOP_PROJECT -> {
                        presenter.checkUserNeedApproval(id, ApprovalType.STOP_PROJECT)
                    }
                    ProjectOperateAccess.ARCHIVED_PROJECT -> {
                        presenter.checkUserNeedApproval(id, ApprovalType.FILE_PROJECT)
                    }
                    ProjectOperateAccess.ACTIVATE_PROJECT -> {
                        presenter.checkUserNeedApproval(id, ApprovalType.ACTIVE_PROJECT)
                    }
                    else -> {
                        throw IllegalArgumentException("error argument")
                    }
                }
            }
        }
    }

    /**
     * Opens the editor with the stored detail under REQUEST_EDIT; nothing happens before a detail
     * has loaded.
     */
    fun goEditProject() {
        projectDetail?.let {
            startActivityWithTransition(EditProjectActivity.buildIntent(requireContext(), it), REQUEST_EDIT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the edit screen posts the reload event; a cancelled edit leaves
        // the overview as it is.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_EDIT -> {
                    //开始加载详情
                    CicadaEventBus.send(UpdateProjectDetailEvent())
                }
            }
        }
    }

    /**
     * Starts the CREATE_PROJECT approval check, whose answer is handled by the first branch of
     * onCheckApprovalSuccess.
     */
    fun submitCreate() {
        projectDetail?.let {
            it.projectId?.let { id ->
                presenter.checkUserNeedApproval(id, ApprovalType.CREATE_PROJECT)
            }
        }
    }

    /**
     * The negative button only dismisses. The positive button dismisses and then asks the host to
     * delete, but only when the host is a ProjectDetailActivity; under any other host nothing is
     * deleted.
     */
    fun showDeleteDialog() {
        val dialog = SimpleMessageDialog.newInstance("删除预立项项目", "该项目将会被删除，且操作不可撤销，是否确认删除？", "删除", "取消")
        dialog.setOnClickListener(object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                if (i == DialogInterface.BUTTON_NEGATIVE) {
                    di?.dismiss()
                } else if (i == DialogInterface.BUTTON_POSITIVE) {
                    di?.dismiss()
                    if (activity is ProjectDetailActivity) {
                        (activity as ProjectDetailActivity).deletePreCreateProject()
                    }
                }
            }
        })
        dialog.show(childFragmentManager, SimpleMessageDialog::class.java.simpleName)
    }

    /**
     * Handles the presenter's approval answer. For CREATE_PROJECT, a needed approval opens
     * ProjectOperateDialog for submitting, and otherwise the host activity submits directly. Every
     * other type maps back to its ProjectOperateAccess, the reverse of operateProject, and always
     * opens the dialog, passing needApproval on to it.
     */
    override fun onCheckApprovalSuccess(needApproval: Boolean, type: ApprovalType) {
        when (type) {

            ApprovalType.CREATE_PROJECT -> {
                if (needApproval) {
                    val dialog = ProjectOperateDialog.newInstance(
                        projectDetail?.projectId ?: "",
                        projectDetail?.projectType ?: "",
                        ProjectOperateAccess.SUBMIT_PRE_PROJECT,
                        needApproval
                    )
                    // A successful submit through the dialog posts the update event so the detail
                    // is requested again.
                    dialog.operateSuccessBlock = {
                        CicadaEventBus.send(UpdateProjectDetailEvent())
                    }
                    dialog.show(childFragmentManager, ProjectOperateDialog::class.java.simpleName)
                } else {
                    if (activity is ProjectDetailActivity) {
                        (activity as ProjectDetailActivity).submitPreCreateProject()
                    }
                }
            }

            else -> {
                projectDetail?.let {
                    // This return leaves onCheckApprovalSuccess itself, since let is inline, so a
                    // missing projectId or projectType silently shows no dialog.
                    val projectId = it.projectId ?: return
                    val projectType = it.projectType ?: return
                    val operate = when (type) {
                        ApprovalType.DEPRECATED_PROJECT -> {
                            ProjectOperateAccess.INVALID_PROJECT
                        }
                        ApprovalType.STOP_PROJECT -> {
                            ProjectOperateAccess.STOP_PROJECT
                        }
                        ApprovalType.FILE_PROJECT -> {
                            ProjectOperateAccess.ARCHIVED_PROJECT
                        }
                        ApprovalType.ACTIVE_PROJECT -> {
                            ProjectOperateAccess.ACTIVATE_PROJECT
                        }
                        else -> {
                            throw IllegalArgumentException("参数错误")
                        }
                    }

                    ProjectOperateDialog.newInstance(
                        projectId,
                        projectType,
                        operate,
                        needApproval
                    ).apply {
                        // As with submitting, a successful operation posts the update event so the
                        // overview is requested again.
                        this.operateSuccessBlock = {
                            CicadaEventBus.send(UpdateProjectDetailEvent())
                        }
                        show(this@ProjectOverviewFragment.childFragmentManager, ProjectOperateDialog::class.java.simpleName)
                    }
                }

            }
        }
    }
}

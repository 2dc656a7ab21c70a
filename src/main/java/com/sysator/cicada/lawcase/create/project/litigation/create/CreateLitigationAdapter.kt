/*
 * Runs the grouped form for creating a litigation project. Each group is one section, and its
 * header, children and footer are picked by group position. The same position maps to different
 * layouts depending on isShowAll and hasApprove. The adapter holds the form state itself:
 * projectInfo plus the lists of customers, members, teams, groups, opposite parties and custom
 * fields. Listeners wired once in onViewHolderCreated change that state, open picker screens with
 * request codes and ask the base adapter to refresh a header, and the onBind methods repaint views
 * from that state. Submitting runs checkProject, which validates in a fixed order and copies the
 * lists into projectInfo before the presenter or the conflict screen gets it, while file uploads
 * go through an OptionsUploadService bound while the adapter is attached.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.getKeyString
import com.sysator.cicada.lawcase.MyGroupAdapter
import com.sysator.cicada.lawcase.MyTeamTagAdapter
import com.sysator.cicada.lawcase.create.ScopeAndRoleActivity
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.conflict.ConflictActivity
import com.sysator.cicada.lawcase.create.project.customer.choice.ChoiceCustomerActivity
import com.sysator.cicada.lawcase.create.project.customer.create.CreateOrEditCustomerActivity
import com.sysator.cicada.lawcase.create.project.customfields.CustomFieldsActivity
import com.sysator.cicada.lawcase.group.select.GroupActivity
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.lawcase.team.TeamActivity
import com.sysator.cicada.lawcase.team.TeamBean
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.project.description.DescriptionActivity
import com.sysator.cicada.project.more.OppositePersonalFilter
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberActivity
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.InputFilterLast
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.LastInputEditText
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * View types are layout resource ids, so getHeaderLayout, getFooterLayout and getChildLayout
 * return them unchanged, and a type of 0 marks a slot with no layout. The pickers opened below use
 * these request codes: 1 type/identity, 3 team, 4 sponsor, 5 grouping, 6 source lawyers, 7
 * members, 8 description, 9 custom field, 16 approval process, 17 new customer, 19 chosen
 * customers, 21 project number, 23 camera.
 */
class CreateLitigationAdapter constructor(val activity: Activity, val presenter: CreateLitigationProjectContract.Presenter) :
    GroupedRecyclerViewAdapter(activity) {

    /**
     * Set by connection.onServiceConnected. handleUploadFile reads it, so an upload started before
     * the service connects throws UninitializedPropertyAccessException.
     */
    lateinit var binder: OptionsUploadService.OptionsBinder

    /**
     * Holds the camera target. takePicture first points it at the temp folder and then at the
     * image file it creates, so once the camera returns it names the photo.
     */
    var file: File? = null
    /**
     * Switches between the collapsed form (6 or 7 groups) and the full form (13 or 14).
     * getGroupCount, the header types and several child counts all read it, so any change needs a
     * full data-set refresh.
     */
    var isShowAll: Boolean = false
    /**
     * One entry per opposite-party input row. It starts with a single empty string so one blank
     * row always shows, and the delete button never removes the last remaining entry.
     */
    internal val oppositePartys = arrayListOf("")

    /**
     * Adds the approval section. It adds one group in each mode, moves the toggle and submit
     * headers later, and makes a chosen approval process a submit requirement.
     */
    var hasApprove: Boolean = true
    var hasInitCategory: Boolean = false
    /**
     * Request bean handed to the presenter. Scope "1" is passed to the type picker and to the
     * conflict screen, and priority "0" shows as the normal level in the priority row.
     */
    var projectInfo = ProjectCreateTempBean().apply {
        projectScope = "1"
        projectScopeName = "诉讼项目"
        priority = "0"
    }//接口基础数据
    /**
     * Its id is the chosen process, and an empty id fails validation while hasApprove is set. Its
     * members are the approval steps, with one child row each in group 4 (collapsed) or group 10
     * (full form).
     */
    var approvalProcessBean = ApprovalProcessBean()
    var sourceLawyers = arrayListOf<MemberBean>()

    var isFirstCustomer = true
    /**
     * The list group 1 shows. The delete code assumes it holds the choiceCustomerInfos entries
     * first and then the newCustomerList entries, each in their own order, so any code that adds
     * customers must keep that layout.
     */
    val allCustomerInfo = arrayListOf<CustomerInfoDetailsBean>()
    val choiceCustomerInfos = arrayListOf<CustomerInfoDetailsBean>()
    val newCustomerList = arrayListOf<CustomerInfoDetailsBean>()

    /**
     * Children of group 9, copied into customInfos on validation. The footer's delete button
     * always removes the last one.
     */
    val customFields = arrayListOf<CustomFieldBean>()

    /**
     * Starts with the signed-in user, built from SessionProvider, so the sponsor check passes
     * unless the selection is cleared. The list is also passed to the member picker as the current
     * selection.
     */
    var sponsor = arrayListOf <MemberBean>().apply {
        val bean = MemberBean()
        bean.id = SessionProvider.get().userId
        bean.username = SessionProvider.get().userName
        bean.avatar = SessionProvider.get().avatar
        bean.colorFlag = SessionProvider.get().colorFlag
        add(bean)
    }
    /**
     * Same default as sponsor: the project members start as the current user alone, and the member
     * picker gets this list as its preselection.
     */
    var member = arrayListOf<MemberBean>().apply {
        val bean = MemberBean()
        bean.id = SessionProvider.get().userId
        bean.username = SessionProvider.get().userName
        bean.avatar = SessionProvider.get().avatar
        bean.colorFlag = SessionProvider.get().colorFlag
        add(bean)
    }
    /**
     * Teams chosen for the project. The list must be non-empty to submit, and its ids are copied
     * into projectInfo.teams.
     */
    val teams = arrayListOf<TeamBean>()
    /**
     * Source of the litigation categories and their roles. updateScopeAndRole indexes into its
     * litigation list and does nothing while this is null.
     */
    var scopeList: ProjectCreateListBean? = null

    /**
     * Label for group 0, set by updateScopeAndRole as category name, a dash and the role name, or
     * empty when either is missing.
     */
    var typeOrIdentity: String = ""

    /**
     * Each isError flag switches its label to the error form through getKeyString on the next
     * header bind. checkProject sets them, and the matching picker clicks clear them again.
     */
    var isErrorTypeOrIdentity: Boolean = false
    var isErrorProjectName: Boolean = false
    var isErrorOppositePersonal: Boolean = false
    var isErrorSponsor: Boolean = false
    var isErrorTeamAffiliated: Boolean = false
    var isErrorApprove: Boolean = false
    var isErrorCustomerInfo: Boolean = false

    /**
     * Child counts per group position. Approval steps sit under group 4 only while collapsed with
     * approval. In the full form group 4 becomes a spacer and the steps move to group 10. Source
     * lawyers (6) and members (7) count only when expanded. Group 2 has none because its
     * opposite-party rows are built inside the header. Counts for groups 9 to 11 apply whenever
     * those groups exist. Example: collapsed with approval and 3 steps gives 3 children at group
     * 4, and group 10 is beyond the 7 groups.
     */
    override fun getChildrenCount(groupPosition: Int): Int =
        when (groupPosition) {
            2 -> 0//对方当事人
            4 -> if (hasApprove && !isShowAll) approvalProcessBean.members.size else 0//审批
            3 -> sponsor.size//项目主办
            6 -> if (isShowAll) sourceLawyers.size else 0//案源律师
            7 -> if (isShowAll) member.size else 0//成员信息
            9 -> customFields.size//自定义字段
            10 -> approvalProcessBean.members.size//审批
            11 -> projectInfo.files.size//项目相关文档
            1 -> allCustomerInfo.size
            else -> 0
        }

    /**
     * The layout to inflate is the view type itself, because every view type in this adapter is a
     * layout id.
     */
    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Full form with approval has 14 groups (0 to 13), full without has 13, collapsed with
     * approval has 7 and collapsed without has 6. In all four the last group is the submit header,
     * as getHeaderViewType arranges.
     */
    override fun getGroupCount(): Int {
        return if (isShowAll) {
            if (hasApprove) {
                14
            } else {
                13
            }
        } else {
            if (hasApprove) {
                7
            } else {
                6
            }
        }
    }

    /**
     * Only group 1 (add or choose customer) and group 9 (add or delete custom field) return a
     * footer layout, matching hasFooter.
     */
    override fun getFooterViewType(groupPosition: Int): Int =
        when (groupPosition) {
            9 -> R.layout.create_project_footer_add__custom_fields//自定义字段
            1 -> R.layout.create_project_footer_add_customer
            else -> 0
        }

    /**
     * Positions 4 to 6 change meaning with the mode. Collapsed with approval: 4 approval, 5
     * toggle, 6 submit. Collapsed without: 4 toggle, 5 submit. Full form: 4 spacer, 5
     * tags/authority/amount/priority block, 6 source lawyers, 7 members, 8 description, 9 custom
     * fields. Groups 10 to 13 then hold approval, attachments, toggle and submit with approval, or
     * toggle, spacer and submit without.
     */
    override fun getHeaderViewType(groupPosition: Int): Int =
        when (groupPosition) {
            2 -> R.layout.create_project_header_item_2
            3 -> R.layout.create_project_header_item_3
            4 -> when {
                isShowAll -> R.layout.create_project_header_item_space
                hasApprove -> R.layout.create_project_header_item_appprove
                else -> R.layout.create_project_header_item_8
            }
            5 -> when {
                isShowAll -> R.layout.create_project_header_item_4
                hasApprove -> R.layout.create_project_header_item_8
                else -> R.layout.create_project_header_item_9
            }
            6 -> when {
                isShowAll -> R.layout.create_project_header_item_5
                hasApprove -> R.layout.create_project_header_item_9
                else -> 0
            }
            7 -> R.layout.create_project_header_item_6
            8 -> R.layout.create_project_header_item_7
            9 -> R.layout.create_project_header_item_space
            10 -> if (hasApprove) {
                R.layout.create_project_header_item_appprove
            } else {
                R.layout.create_project_header_item_8
            }
            11 ->
                if (hasApprove)
                    R.layout.header_edit_contract_options_create_litigation
                else
                    R.layout.create_project_header_item_space
            12 -> if (hasApprove) {
                R.layout.create_project_header_item_8
            } else {
                R.layout.create_project_header_item_9
            }
            1 -> R.layout.create_project_header_customer
            13 -> R.layout.create_project_header_item_9
            0 -> R.layout.create_project_header_item_1
            else -> 0
        }

    /**
     * Approval steps use the process layout at group 4 only while collapsed with approval, and at
     * group 10 always. The three member groups share one layout and are told apart by group in
     * onBindChildViewHolder.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int =
        when (groupPosition) {
            2 -> 0//对方当事人
            4 -> if (hasApprove && !isShowAll) {
                R.layout.item_project_perfect_process
            } else {
                0
            }
            3, 6, 7 ->//项目主办
                R.layout.item_project_perfect_member
            9 ->
                R.layout.create_project_child_custom_fields//自定义字段
            10 -> R.layout.item_project_perfect_process
            11 -> R.layout.item_comment_option_upload
            1 -> R.layout.create_project_child_customer
            else -> 0
        }

    override fun hasFooter(groupPosition: Int): Boolean {
        return groupPosition == 1 || groupPosition == 9
    }

    /**
     * Every group gets a header, including those whose header is only a spacer.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    /**
     * Runs once for each new holder, keyed by layout id, and wires the listeners there. The
     * handlers read adapter fields when clicked, so they act on the current state. Texts set here
     * are repainted by the onBind methods for each position.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            //客户信息
            R.layout.create_project_header_customer -> {
                holder.containerView.findViewById<TextView>(R.id.txtCustomerTitle).apply {
                    "客户信息*".getKeyString(isErrorCustomerInfo).let {
                        text = it
                    }
                }
            }

            R.layout.create_project_header_item_1 -> {//类型
                holder.containerView.findViewById<Group>(R.id.groupCauseAction).apply {
                    visibility = View.VISIBLE
                }

                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
                    "类型/身份*".getKeyString(isErrorTypeOrIdentity).let {
                        text = it
                    }
                }

                // Clears the error mark and hasInitCategory before opening the picker, so the next
                // updateScopeAndRole call is allowed to write the new category and role. The
                // header refresh drops the error form of the label at once.
                singleClick(holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey)) {
                    isErrorTypeOrIdentity = false
                    hasInitCategory = false
                    (mContext as BaseActivity).startActivityWithTransition(
                        ScopeAndRoleActivity.open(
                            mContext, projectInfo.projectScope ?: "",
                            scopeList?.litigation,
                            projectInfo.projectCategory,
                            projectInfo.roleId
                        ), 1
                    )

                    changeHeader(0)
                }

                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityValue).apply {
                    text = typeOrIdentity
                }

                //原因
                holder.containerView.findViewById<EditText>(R.id.editCauseActionValue).apply {
                    setText(projectInfo.projectReason)

                    singleClick(this, TextInputClickListener(this))

                    // The cause is saved to projectReason only when focus leaves the box, trimmed.
                    // Unlike the project name, it has no per-keystroke watcher.
                    onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                        if (!hasFocus) {
                            val editText = view as EditText
                            projectInfo.projectReason = editText.editableText.toString().trim()
                        }
                    }
                }
            }

            R.layout.create_project_header_item_2 -> {//项目名称、编号
                holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey).apply {
                    "项目名称*".getKeyString(isErrorProjectName).let {
                        text = it
                    }
                }

                //项目名称
                holder.containerView.findViewById<EditText>(R.id.editProjectNameValue).apply {
                    setText(projectInfo.projectName)

                    singleClick(this, ProjectNameClickListener(this, this@CreateLitigationAdapter))

                    // The name is stored trimmed on every edit and again on focus loss, so
                    // projectName follows the box. A name of only spaces becomes empty and fails
                    // the name check.
                    addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        override fun afterTextChanged(s: Editable?) {
                            projectInfo.projectName = s?.toString()?.trim() ?: ""
                        }
                    })

                    onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                        if (!hasFocus) {
                            val editText = view as EditText
                            projectInfo.projectName = editText.editableText.toString().trim()
                        }
                    }
                }

                //项目编号
                holder.containerView.findViewById<TextView>(R.id.txtProjectNumberKey).apply {
                    // Opens the number picker with type "1", the law firm id and the current
                    // caseNumberInfo. The header bind shows caseNumberInfo.content as the number.
                    singleClick(this) {
                        (mContext as BaseActivity).startActivityWithTransition(
                            ChoiceAutoNumberActivity.newInstance(
                                mContext,
                                "1",
                                SessionProvider.get().lawFirmId,
                                projectInfo.caseNumberInfo
                            ), 21
                        )
                    }
                }

                //所属团队
                holder.containerView.findViewById<TextView>(R.id.txtTeamAffiliatedKey).apply {
                    "所属团队*".getKeyString(isErrorTeamAffiliated).let {
                        text = it
                    }
                }

                holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue).apply {
                    setAdapter(tagTeamAdapter)
                    setOrientation(2)
                }

                // Uses startActivityForResult rather than the transition helper, with request 3
                // and the current teams as preselection. The error mark clears at click time,
                // before a team is actually chosen.
                singleClick(holder.containerView.findViewById<LinearLayout>(R.id.layoutTeamAffiliate)) {
                    isErrorTeamAffiliated = false
                    (mContext as BaseActivity).startActivityForResult(
                        TeamActivity.newIntent(mContext, "", teams),
                        3
                    )
                }

                //对方当事人
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAddOtherParty).apply {
                    text = "  ${mContext.getString(R.string.project_add_other_party)}"
                    setIcon(0, 15, R.string.icon_add)

                    // Appends a blank entry and refreshes group 2's header, whose bind rebuilds
                    // one input row per entry.
                    singleClick(this) {
                        oppositePartys.add("")
                        changeHeader(2)
                    }
                }

                holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteOtherParty)
                    .apply {
                        text = ""
                        setIcon(0, 15, R.string.icon_delete)

                        singleClick(this) {

                            // Removes only the last row, and only while more than one exists. For
                            // example ["A", ""] becomes ["A"], and a further press does nothing.
                            if (oppositePartys.size > 1) {
                                oppositePartys.removeAt(oppositePartys.size - 1)
                                changeHeader(2)
                            }
                        }
                    }
            }

            R.layout.create_project_header_item_3 -> {//项目主办
                holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey).apply {
                    "项目主办*".getKeyString(isErrorSponsor).let {
                        text = it
                    }
                }
                // The whole header row opens the member picker with type 1 and the current sponsor
                // list as selection.
                singleClick(holder.itemView) {
                    (mContext as BaseActivity).startActivityWithTransition(
                        ProjectMemberActivity.open(
                            mContext, Params(
                                title = "设置主办",//title
                                type = 1,
                                selectedMember = sponsor
                            )
                        ), 4
                    )
                }
            }

            R.layout.create_project_header_item_4 -> {//标签
                // One two-decimal format per holder, shared by the amount watcher and the focus
                // listener. For example 1234.5 formats as 1234.50.
                val format = DecimalFormat("0.00")

                holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue).apply {
                    setAdapter(tagAdapter)
                    setOrientation(2)
                }

                // Opens the group picker with the current groups as preselection, request 5.
                holder.containerView.findViewById<LinearLayout>(R.id.clProjectGrouping).also {
                    singleClick(it) {
                        (mContext as BaseActivity).startActivityWithTransition(
                            GroupActivity.newIntent(
                                mContext,
                                (groups)
                            ), 5//分组
                        )
                    }
                }

                //项目权限
                holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).apply {
                    // visibleRange "2" shows the project-members text. Any other value, null
                    // included, shows the team-members text, and the bind applies the same rule.
                    text = if ("2" == projectInfo.visibleRange) {
                        "项目成员可见"
                    } else {
                        "团队成员可见"
                    }
                    holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityKey).apply {
                        singleClick(
                            this,
                            VisibleRangeClickAction(holder, this@CreateLitigationAdapter)
                        )
                    }

                }

                //数额
                holder.containerView.findViewById<LastInputEditText>(R.id.editProjectMatterValue)
                    .apply {
                        // Both the amount watcher and focus listener receive this adapter and the
                        // holder, so they work on the shared projectInfo rather than on a copy.
                        singleClick(this, ZeroAmountClearListener)
                        setFilters(
                            arrayOf<InputFilter>(
                                InputFilterLast()

                            )
                        )
                        addTextChangedListener(ProjectMatterTextWatcher(holder, format, this@CreateLitigationAdapter))
                        onFocusChangeListener = ProjectMatterFocusListener(holder, format, this@CreateLitigationAdapter)
                    }

                //优先级
                holder.containerView.findViewById<LinearLayout>(R.id.layoutPriorityValue)
                    .apply {
                        setOnClickListener(
                            PriorityClickListener(
                                holder,
                                this@CreateLitigationAdapter
                            )
                        )
                    }

            }

            R.layout.create_project_header_item_5 -> {//案源律师
                // Opens the member picker with type 7 and the current source lawyers, request 6.
                singleClick(holder.itemView) {
                    (mContext as BaseActivity).startActivityWithTransition(
                        ProjectMemberActivity.open(
                            mContext, Params(
                                title = "设置案源律师",//title
                                type = 7,
                                selectedMember = sourceLawyers
                            )
                        ), 6
                    )
                }
            }

            R.layout.create_project_header_item_6 -> {//成员信息
                // Opens the member picker with type 2 and the current members, request 7.
                singleClick(holder.itemView) {
                    (mContext as BaseActivity).startActivityWithTransition(
                        ProjectMemberActivity.open(
                            mContext, Params(
                                title = "设置成员",//title
                                type = 2,
                                selectedMember = member
                            )
                        ), 7
                    )
                }
            }

            R.layout.create_project_header_item_7 -> {//项目描述
                holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionKey).apply {
                    // Opens the description editor seeded with the current text, request 8. The
                    // header bind shows projectInfo.description.
                    singleClick(this) {
                        (mContext as BaseActivity).startActivityWithTransition(
                            DescriptionActivity.open(
                                mContext,
                                projectInfo.description
                            ), 8
                        )
                    }
                }

            }

            R.layout.create_project_header_item_8 -> {//展开全部
                holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrCloseAllInfo)
                    .apply {
                        // This text set at creation is replaced by onBindHeaderViewHolder, which
                        // sets the wording actually shown for each state.
                        text =
                            if (isShowAll) {
                                "展开全部信息"
                            } else {
                                "  收起全部信息"
                            }
                        setIcon(0, 15, if (isShowAll) R.string.icon_title_drag_up else R.string.icon_title_dropdown)

                    }

                // Flipping isShowAll changes the group count and what groups 4 to 6 are, so only a
                // full refresh keeps positions consistent. For example, collapsed with approval
                // goes from 7 groups to 14.
                singleClick(holder.itemView) {
                    isShowAll = !isShowAll
                    notifyDataSetChanged()
                }


            }
            R.layout.header_edit_contract_options_create_litigation -> {
                singleClick(
                    holder.containerView.findViewById<TextView>(R.id.txtFileKey),
                    AttachmentButtonClickListener(this@CreateLitigationAdapter)
                )
            }

            R.layout.create_project_header_item_appprove -> {//审批
                holder.containerView.findViewById<TextView>(R.id.txtApprovalKey).apply {
                    "审批*".getKeyString(isErrorApprove).let {
                        text = it
                    }
                }

                // Refreshes the approval header where it sits in the current mode (10 when
                // expanded, 4 when collapsed) so its error mark clears. It then opens the process
                // picker with the current process id.
                singleClick(holder.containerView.findViewById<TextView>(R.id.txtApprovalKey)) {
                    isErrorApprove = false
                    if (isShowAll)
                        changeHeader(10)
                    else
                        changeHeader(4)

                    (mContext as BaseActivity).startActivityWithTransition(
                        ApprovalProcessActivity.open(
                            mContext,
                            approvalProcessBean.id,
                            1,
                            ""
                        ), 16
                    )
                }
            }

            R.layout.create_project_header_item_9 -> {//提交按钮
                val submit = holder.containerView.findViewById<Button>(R.id.btnSubmit)
                // checkProject returns true on failure, so the click stops there. On success it
                // has already copied the lists into projectInfo, so the presenter receives the
                // complete bean.
                singleClick(submit) {
                    if (checkProject(false)) {
                        return@singleClick
                    }
                    presenter.onSubmit(projectInfo)
                }

                val retrieval = holder.containerView.findViewById<Button>(R.id.btnRetrieval)
                // Conflict search uses the lighter check: with isRetrieval true only a customer is
                // required, but the same copying runs, so ConflictActivity gets the current lists.
                singleClick(retrieval) {
                    if (checkProject(true)) {
                        return@singleClick
                    }
                    (mContext as BaseActivity)
                        .startActivityWithTransition(
                            ConflictActivity.newInstance(
                                mContext,
                                projectInfo,
                                projectInfo.projectScope
                            )
                        )
                }

            }

            R.layout.create_project_footer_add__custom_fields -> {//自定义字段
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomFields).apply {
                    text = "  ${mContext.getString(R.string.project_add_custom_fields)}"
                    setIcon(0, 15, R.string.icon_add)

                    singleClick(this) {
                        (mContext as BaseActivity).startActivityWithTransition(
                            CustomFieldsActivity.newInstance(mContext, false),
                            9
                        )
                        // This refresh runs straight after the picker starts, before any field
                        // comes back. A new field shows only after customFields changes and the
                        // list is refreshed again.
                        notifyDataSetChanged()
                    }
                }

                holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteCustomFields).apply {
                    text = ""
                    setIcon(0, 15, R.string.icon_delete)

                    // Removes the last field. The footer bind hides this button while customFields
                    // is empty, which keeps last from being -1. removeChild and the full refresh
                    // then drop the row.
                    singleClick(this) {
                        val last = customFields.size - 1
                        customFields.removeAt(last)
                        removeChild(9, last)
                        notifyDataSetChanged()
                    }
                }
            }

            R.layout.create_project_footer_add_customer -> {//添加客户

                holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomers).apply {
                    text = "   增加客户"
                    setIcon(0, 15, R.string.icon_add)
                    setBackground(
                        ShadowDrawableHelper.allRadiusDrawable(
                            mContext,
                            background
                        )
                    )

                    // Opens the customer editor in create mode, request 17.
                    singleClick(this) {
                        (mContext as BaseActivity).startActivityWithTransition(
                            CreateOrEditCustomerActivity.newIntent(mContext, true),
                            17
                        )
                    }

                }

                holder.containerView.findViewById<IconFontTextView>(R.id.iftChoiceCustomers)
                    .apply {
                        text = "   选择客户"
                        setIcon(0, 15, R.string.icon_link_options)
                        setBackground(
                            ShadowDrawableHelper.allRadiusDrawable(
                                mContext,
                                background
                            )
                        )

                        // Opens the customer chooser with the already chosen customers as
                        // selection, request 19.
                        singleClick(this) {
                            (mContext as BaseActivity).startActivityWithTransition(
                                ChoiceCustomerActivity.newIntent(
                                    mContext,
                                    choiceCustomerInfos
                                ),
                                19
                            )
                        }

                    }
            }

            R.layout.create_project_child_customer -> {//客户信息
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerDelete)
                    .apply {
                        text = ""
                        setIcon(0, 12, R.string.icon_delete)
                    }

                // The row title always uses the normal form, because its flag is fixed to false.
                // Only the section header reflects isErrorCustomerInfo.
                holder.containerView.findViewById<TextView>(R.id.textCustomerNameTitle).apply {
                    "客户信息*".getKeyString(false).let {
                        text = it
                    }
                }
            }

            R.layout.item_comment_option_upload -> {//项目相关文档
                holder.containerView.findViewById<TextView>(R.id.txtName)
                    .apply {
                        // Bold file name. The delete icon below gets the holder, so its listener
                        // can work out which file row was tapped.
                        paint?.isFakeBoldText = true
                    }
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete)
                    .apply {
                        setOnClickListener(
                            DeleteAttachmentClickListener(
                                holder,
                                this@CreateLitigationAdapter
                            )
                        )
                    }
            }
        }
    }

    /**
     * Repaints a header from state each time it is bound. It switches on the header type for the
     * position, so a layout that moves between positions (toggle, approval) gets the same
     * treatment wherever it sits, and spacer headers need nothing.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getHeaderViewType(groupPosition)) {
            //客户信息
            R.layout.create_project_header_customer ->{
                holder.containerView.findViewById<TextView>(R.id.txtCustomerTitle).apply {
                    "客户信息*".getKeyString(isErrorCustomerInfo).let {
                        text = it
                    }
                }

                holder.containerView.findViewById<TextView>(R.id.txtCustomerTitle).apply {
                    // The section title shows only while no customer is listed. Once rows exist,
                    // each customer row carries its own title.
                    visibility = if (getChildrenCount(1) == 0) View.VISIBLE else View.GONE
                }
            }

            R.layout.create_project_header_item_1 -> {//类型
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
                    "类型/身份*".getKeyString(isErrorTypeOrIdentity).let {
                        text = it
                    }
                }
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityValue).apply {
                    text = typeOrIdentity
                }
                holder.containerView.findViewById<EditText>(R.id.editCauseActionValue).apply {
                    setText(projectInfo.projectReason)
                }
            }

            R.layout.create_project_header_item_2 -> {//项目名称、编号
                holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey).apply {
                    "项目名称*".getKeyString(isErrorProjectName).let {
                        text = it
                    }
                }
                holder.containerView.findViewById<EditText>(R.id.editProjectNameValue).apply {
                    setText(projectInfo.projectName)
                }

                //项目编号
                holder.containerView.findViewById<TextView>(R.id.txtProjectNumberValue).apply {
                    // Shows the chosen number's content. It shows empty when there is no
                    // caseNumberInfo or its content is null or empty.
                    text = projectInfo.caseNumberInfo?.content?.takeIf { it.isNotEmpty() } ?: ""
                }

                //所属团队
                holder.containerView.findViewById<TextView>(R.id.txtTeamAffiliatedKey).apply {
                    "所属团队*".getKeyString(isErrorTeamAffiliated).let {
                        text = it
                    }
                }

                holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue).apply {
                    setAdapter(tagTeamAdapter)
                    setOrientation(2)
                }

                //对方当事人
                holder.containerView.findViewById<LinearLayoutCompat>(R.id.llcAddOppositePersonal).removeAllViews()
                // The container was just emptied, so the rows are rebuilt from oppositePartys on
                // every bind, one inflated row per entry. The list alone decides how many rows
                // exist.
                oppositePartys.mapIndexed { index, s ->
                    val view = LayoutInflater.from(activity)
                        .inflate(R.layout.create_project_child_other_party, null)
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.llcAddOppositePersonal).addView(view)
                    view.findViewById<TextView>(R.id.txtOtherPartyKey).apply {
                        // A row is marked only while the error flag is set and that entry is still
                        // empty. For example, with ["A", ""] after a failed check only the second
                        // row is marked.
                        text = "对方当事人*".getKeyString(isErrorOppositePersonal && TextUtils.isEmpty(s))
                    }
                    view.findViewById<EditText>(R.id.editOtherPartyValue).apply {
                        hint = "请输入一位对方当事人"
                        setText(s)
                        // Input is capped at 50 characters and passed through
                        // OppositePersonalFilter. The focus listener gets the entry, its index and
                        // the holder.
                        filters = arrayOf<InputFilter>(OppositePersonalFilter(), InputFilter.LengthFilter(50))
                        singleClick(this, OpenInputMethodAction(this))
                        onFocusChangeListener =
                            OppositePartyFocusListener(s, index, holder, this@CreateLitigationAdapter)
                    }
                }
            }

            R.layout.create_project_header_item_3 -> {//项目主办
                holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey).apply {
                    "项目主办*".getKeyString(isErrorSponsor).let {
                        text = it
                    }
                }
            }

            R.layout.create_project_header_item_4 -> {//标签
                holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue).apply {
                    setAdapter(tagAdapter)
                    setOrientation(2)
                }

                //优先级
                holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).apply {
                    // "1" shows urgent in the warning color, and "0" shows normal in dark gray.
                    // Any other value, null included, shows very urgent in the error color.
                    val priorityText = when (projectInfo.priority) {
                        "1" -> {
                            setTextColor(ContextCompat.getColor(mContext, R.color.colorWarning))
                            "紧急"
                        }
                        "0" -> {
                            setTextColor(ContextCompat.getColor(mContext, R.color.colorDarkGray))
                            "普通"
                        }
                        else -> {
                            setTextColor(ContextCompat.getColor(mContext, R.color.colorError))
                            "非常紧急"
                        }
                    }
                    text = priorityText
                }

                //项目权限
                holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).apply {
                    text = if ("2" == projectInfo.visibleRange) {
                        "项目成员可见"
                    } else {
                        "团队成员可见"
                    }
                }

                //数额
                holder.containerView.findViewById<LastInputEditText>(R.id.editProjectMatterValue)
                    .apply {
                        setText(projectInfo.subjectMatter)
                    }
            }

            R.layout.create_project_header_item_7 -> {//项目描述
                holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionValue).apply {
                    text = projectInfo.description
                }
            }

            R.layout.create_project_header_item_8 -> {//展开全部
                holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrCloseAllInfo)
                    .apply {
                        text =
                            if (isShowAll) {
                                "  收起全部信息"
                            } else {
                                "  展开全部信息"
                            }
                        setIcon(0, 15, if (isShowAll) R.string.icon_title_drag_up else R.string.icon_title_dropdown)

                    }
            }

            R.layout.create_project_header_item_appprove -> {//审批
                // The spacer above the approval title shows only in the collapsed form.
                if (isShowAll) {
                    holder.containerView.findViewById<View>(R.id.viewSpace).apply {
                        visibility = View.GONE
                    }
                } else {
                    holder.containerView.findViewById<View>(R.id.viewSpace).apply {
                        visibility = View.VISIBLE
                    }
                }
                holder.containerView.findViewById<TextView>(R.id.txtApprovalKey).apply {
                    "审批*".getKeyString(isErrorApprove).let {
                        text = it
                    }
                }
            }
        }
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getFooterViewType(groupPosition)) {
            R.layout.create_project_footer_other_party -> {//对方当事人
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteOtherParty)
                    .apply {
                        visibility =
                            if (oppositePartys.size <= 1) View.GONE else View.VISIBLE
                    }
            }
            R.layout.create_project_footer_add__custom_fields -> {//自定义字段
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteCustomFields)
                    .apply {
                        // Hides the delete button when there is no custom field, which keeps the
                        // delete handler's index at zero or above.
                        visibility = if (customFields.size <= 0) View.GONE else View.VISIBLE
                    }
            }
        }
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        // Dispatches on child layout. Each branch reads its list by childPosition, so the counts
        // from getChildrenCount must match the list sizes at bind time.
        when (getChildViewType(groupPosition, childPosition)) {
             R.layout.create_project_child_customer -> {//客户信息
                 val customerInfo1 = allCustomerInfo[childPosition]
                 // Only the first contact is shown, so each customer must have at least one
                 // contact. An empty list throws here.
                 val contactsInfo = customerInfo1.contactInfos[0]

                 holder.containerView.findViewById<TextView>(R.id.txtCustomerNameValue).apply {
                     text = customerInfo1.name
                 }

                 holder.containerView.findViewById<TextView>(R.id.txtContactsValue).apply {
                     text = contactsInfo.contactName
                 }

                 holder.containerView.findViewById<TextView>(R.id.txtContactInformationValue)
                     .apply {
                         text = contactsInfo.contactPhone
                     }


                 holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey).apply {
                     singleClick(
                         this,
                         ChildInfoClickAction(customerInfo1, this@CreateLitigationAdapter, childPosition)
                     )
                 }

                 holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerDelete)
                     .apply {
                         singleClick(this) {
                     // Maps the row back to its source list: positions below
                     // choiceCustomerInfos.size are chosen customers, and the rest are new ones
                     // offset by that size. For example, with 2 chosen and 1 new, deleting row 2
                     // removes newCustomerList[0]. The position is captured at bind time, and the
                     // full refresh rebinds every row with its current position.
                     if( childPosition < choiceCustomerInfos.size ){
                         choiceCustomerInfos.removeAt(childPosition)
                     }else{
                          newCustomerList.removeAt(childPosition - choiceCustomerInfos.size)
                     }
                     allCustomerInfo.removeAt(childPosition)
                     notifyDataSetChanged()
                 }
             }
            }
            R.layout.item_comment_option_upload//项目相关文档
                    -> {
                // Rows follow projectInfo.files. On validation their fileId values become
                // projectInfo.fileList.
                val node = projectInfo.files[childPosition]
                holder.containerView.findViewById<TextView>(R.id.txtName)
                    .apply {
                        text = node.name
                    }
                //显示文件小图标
                holder.containerView.findViewById<ImageView>(R.id.iftIcon)
                    .apply {
                        loadFileIcon(this, node)
                    }
                // Any other state leaves both views as last bound.
                when (node.uploadInfo.state) {
                    // Idle, running and paused uploads show the progress bar with the stored
                    // progress and hide the status text.
                    OptionsUploadService.STATUS_IDLE, OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar).apply {
                            visibility = View.VISIBLE
                            progress = node.uploadInfo.progress
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).apply {
                            visibility = View.GONE
                        }
                    }
                    OptionsUploadService.STATUS_ERROR -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar).apply {
                            visibility = View.GONE
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).apply {
                            visibility = View.VISIBLE
                            isActivated = false
                            text = "上传失败"
                        }
                    }
                    OptionsUploadService.STATUS_SUCCESS -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar).apply {
                            visibility = View.GONE
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).apply {
                            visibility = View.VISIBLE
                            isActivated = false
                            // On success the status shows the size. node.size is parsed as a Long
                            // and formatted by FileUtils.fileSize, and a value that does not parse
                            // is shown as it is.
                            text = node.size.toLongOrNull()?.let { FileUtils.fileSize(it) } ?: node.size
                        }
                    }
                }
            }
            R.layout.create_project_child_custom_fields//自定义字段
                    -> {
                // Shows one custom field's name and content. The row click gets the field, the
                // adapter and its position.
                val customField = customFields[childPosition]
                holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsKey).apply {
                    text = customField.name
                }
                holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsValue).apply {
                    text = customField.content
                }

                singleClick(
                    holder.itemView,
                    ChildFieldClickAction(customField, this@CreateLitigationAdapter, childPosition)
                )
            }
            R.layout.item_project_perfect_process//审批
                    -> {
                holder.containerView.findViewById<View>(R.id.divider_bottom).apply {
                    // The bottom divider is hidden on the last step and the top one shows only on
                    // the first, so a run of steps gets one top line and separators between rows.
                    visibility =
                        if (childPosition == getChildrenCount(groupPosition) - 1) View.GONE else View.VISIBLE
                }
                holder.containerView.findViewById<View>(R.id.divider_top).apply {
                    visibility = if (childPosition == 0) View.VISIBLE else View.GONE
                }

                // getOrNull turns a position past the end into size 0. The slots are then hidden,
                // the name cleared and the click emptied, so nothing from the last bind remains.
                val member = approvalProcessBean.members.getOrNull(childPosition)
                val children = member?.children
                val size = children?.size ?: 0
                // With at least one approver, the five avatar texts are cleared first because the
                // holder may still show a previous step. Slots are then shown by count and filled
                // by the loop below.
                if (children != null && size != 0) {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)
                        .apply {
                            text = ""
                        }
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                        .apply {
                            text = ""
                        }
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                        .apply {
                            text = ""
                        }
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                        .apply {
                            text = ""
                        }
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                        .apply {
                            text = ""
                        }
                    // Slot visibility by count: 1 shows only the first slot, 2 adds slot 3, 3 adds
                    // slots 2 and 3, and 4 or more shows all slots.
                    when (size) {
                        1 -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                        }
                        2 -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                        }
                        3 -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)
                                .apply {
                                    visibility = View.INVISIBLE
                                }
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                        }

                        else -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)
                                .apply {
                                    visibility = View.VISIBLE
                                }
                        }
                    }

                    // The loop fills at most four slots: index 0 fills the first slot, 1 fills
                    // slot 3, 2 fills slot 2 and 3 fills slot 1. Higher indices match no branch.
                    // Traced for 3 approvers c0 to c2: first c2, slot 3 c1, slot 2 c0. For 5: the
                    // first slot shows the more icon, slot 3 c2, slot 2 c1, slot 1 c0, and c3 and
                    // c4 appear only in the member screen the row opens.
                    for (index in 0 until size) {
                        when (index) {
                            // With more than three approvers the first slot swaps the avatar view
                            // for iftProcessAvatar_0 with the more icon and the 更多 label. Since
                            // size is non-zero, index 0 always runs and sets which of the two
                            // views is visible.
                            0 -> if (size > 3) {
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                                    .apply {
                                        visibility = View.VISIBLE
                                    }
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)
                                    .apply {
                                        visibility = View.GONE
                                    }


                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                                    .apply {
                                        setIcon(0, 15, R.string.icon_more)
                                    }

                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername)
                                    .apply {
                                        text = "更多"
                                    }
                            } else {
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)
                                    .apply {
                                        visibility = View.VISIBLE
                                    }
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                                    .apply {
                                        visibility = View.GONE
                                    }
                                // For up to three approvers the first slot shows the last one:
                                // children[1] for 2, children[2] for 3 and children[0] for 1.
                                val member0 = when (size) {
                                    2 -> children[1]
                                    3 -> children[2]
                                    else -> children[0]
                                }
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)
                                    .apply {
                                        loadAvatar(this, member0)
                                    }

                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername)
                                    .apply {
                                        text = member0.name
                                    }
                            }
                            1 -> {
                                // Slot 3 gets children[2] when there are more than three,
                                // children[1] for exactly three and children[0] for two.
                                val member0 = if (size > 3) {
                                    children[2]
                                } else {
                                    when (size) {
                                        3 -> children[1]
                                        else -> children[0]
                                    }
                                }
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                                    .apply {
                                        loadAvatar(this, member0)
                                    }

                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)
                                    .apply {
                                        text = member0.name
                                    }
                            }
                            2 -> {
                                // Slot 2 is only reached with three or more approvers: children[1]
                                // when more than three, otherwise children[0].
                                val member0 = if (size > 3) {
                                    children[1]
                                } else {
                                    children[0]
                                }
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                                    .apply {
                                        loadAvatar(this, member0)
                                    }

                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)
                                    .apply {
                                        text = member0.name
                                    }
                            }
                            3 -> {
                                val member0 = children[0]
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                                    .apply {
                                        loadAvatar(this, member0)
                                    }

                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)
                                    .apply {
                                        text = member0.name
                                    }
                            }
                        }
                    }
                    singleClick(holder.itemView) {
                        // The row opens the full approver list only with four or more approvers,
                        // the same threshold that shows iftProcessMore. Smaller rows still get a
                        // handler, which returns at once.
                        if (size < 4) {
                            return@singleClick
                        }
                        this.mContext.startActivity(
                            ProjectMemberNoOperationActivity.open(
                                mContext,
                                children
                            )
                        )
                    }
                } else {
                    listOf(
                        R.id.iftProcessAvatar, R.id.iftProcessAvatar_0, R.id.iftProcessAvatar_1,
                        R.id.iftProcessAvatar_2, R.id.iftProcessAvatar_3, R.id.txtProcessUsername_1,
                        R.id.txtProcessUsername_2, R.id.txtProcessUsername_3
                    ).forEach { holder.containerView.findViewById<View>(it).visibility = View.INVISIBLE }
                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = ""
                    singleClick(holder.itemView) { }
                }
                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessMore).apply {
                    visibility = if (size < 4) View.INVISIBLE else View.VISIBLE
                }
                holder.containerView.findViewById<TextView>(R.id.txtNumber).apply {
                    // For example 5 approvers show "5人审批", and a step with no approvers shows 0.
                    text = "${size}人审批"
                }
            }

            R.layout.item_project_perfect_member//普通成员
                    -> {
                // Groups 3, 6 and 7 share the member layout. The group picks the list (sponsor,
                // source lawyers, members), and childPosition indexes into it.
                when (groupPosition) {
                    3 -> {
                        val memberBean = sponsor[childPosition]
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                            loadAvatar(this, memberBean)
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtUsername).apply {
                            text = memberBean.username
                        }
                    }
                    6 -> {
                        val memberBean = sourceLawyers[childPosition]
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                            loadAvatar(this, memberBean)
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtUsername).apply {
                            text = memberBean.username
                        }
                    }
                    7 -> {
                        val memberBean = member[childPosition]
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                            loadAvatar(this, memberBean)
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtUsername).apply {
                            text = memberBean.username
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the form is not ready. Checks run in a fixed order and stop at the first
     * failure, which shows a toast, sets that section's error flag and refreshes its header. With
     * isRetrieval true only the customer check applies. When all pass, it rebuilds projectInfo's
     * lists from the adapter's lists, clearing each target first so repeated presses do not
     * duplicate entries, and returns false.
     */
    private fun checkProject(isRetrieval: Boolean): Boolean {//是否符合默认创建项目条件

        if (!isRetrieval) {
             val projectCategory = projectInfo.projectCategory
             // A null or empty category fails. Within the shown code it is set only by
             // updateScopeAndRole.
             if (projectCategory.isNullOrEmpty()) {
                 ToastUtils.showToast("请输入业务类型")
                 isErrorTypeOrIdentity = true
                 changeHeader(0)
                 return true
             }

        }

        // The only check shared with conflict search: at least one chosen or new customer.
        if (allCustomerInfo.isEmpty()) {
            ToastUtils.showToast("请创建或者选择客户")
            isErrorCustomerInfo = true
            changeHeader(1)
            return true
        }

        if (!isRetrieval) {
            // The name is stored trimmed, so a name of only spaces fails here.
            if (projectInfo.projectName.isNullOrEmpty()) {
                ToastUtils.showToast("请输入项目名称")
                isErrorProjectName = true
                changeHeader(2)
                return true
            }
        }

        if (!isRetrieval) {
            // The team error refreshes group 2 as well, because the team row lives in the name
            // header.
            if (teams.isEmpty()) {
                ToastUtils.showToast("请选择所属团队")
                isErrorTeamAffiliated = true
                changeHeader(2)
                return true
            }
        }

        if (!isRetrieval) {
            // Any blank entry fails, including the default one. The return exits checkProject
            // itself, not just the lambda, because forEach is inline.
            oppositePartys.forEach {
                if (TextUtils.isEmpty(it)) {
                    ToastUtils.showToast("请填写对方当事人")
                    isErrorOppositePersonal = true
                    changeHeader(2)
                    return true
                }
            }
            // Reached only when every entry is filled. Group 2's header is refreshed so earlier
            // row marks vanish, since a row is marked only while its entry is empty.
            changeHeader(2)
        }


        if (!isRetrieval) {
            // Sponsor is preset to the current user, so this fails only after the selection has
            // been cleared.
            if (sponsor.isEmpty()) {
                ToastUtils.showToast("请选择项目主办")
                isErrorSponsor = true
                changeHeader(3)
                return true
            }
        }

        if (!isRetrieval) {
            // Without approval this check is skipped, and processId is copied below whatever its
            // value.
            if (hasApprove && approvalProcessBean.id.isNullOrEmpty()) {
                isErrorApprove = true
                if (isShowAll) {
                    changeHeader(10)
                } else {
                    changeHeader(4)
                }

                ToastUtils.showToast("请选择审批流程")
                return true
            }
        }

        projectInfo.operation = 1

        // From here projectInfo is rebuilt from the adapter state. Each target list is cleared and
        // then refilled with ids, in the order of the adapter's lists.
        projectInfo.teams.clear()

        teams.forEach {
            projectInfo.teams.add(it.id)
        }

        projectInfo.group.clear()

        groups.forEach {
            // A group without an id adds an empty string rather than being skipped, so group keeps
            // one entry per chosen group.
            projectInfo.group.add(it.id ?: "")
        }

        //项目主办
        projectInfo.mainMemberList.clear()
        sponsor.forEach {
            projectInfo.mainMemberList.add(it.id)
        }
        //案源律师
        projectInfo.sourceLawyerList.clear()
        sourceLawyers.forEach {
            projectInfo.sourceLawyerList.add(it.id)
        }
        //成员信息
        projectInfo.proMembersList.clear()
        member.forEach {
            projectInfo.proMembersList.add(it.id)
        }
        //附件
        projectInfo.fileList.clear()
        projectInfo.files.forEach {
            projectInfo.fileList.add(it.fileId)
        }

        // 对方当事人
        projectInfo.oppositeInfos.clear()
        // Blank entries are dropped. This matters for conflict search, where blanks are allowed:
        // for example ["", "B"] gives oppositeInfos ["B"].
        oppositePartys.filter {
            it.length > 0
        }.also {
            projectInfo.oppositeInfos.addAll(it)
        }

        //审批
        projectInfo.processId = approvalProcessBean.id

        // New customers are sent whole, and chosen ones only by id, with a null id kept as an
        // empty string.
        projectInfo.customerInfos.newCustomerList.clear()
        projectInfo.customerInfos.newCustomerList.addAll(newCustomerList)
        projectInfo.customerInfos.existCustomerIds.clear()
        choiceCustomerInfos.forEach {
            projectInfo.customerInfos.existCustomerIds.add(it.id ?: "")
        }

        //自定义
        projectInfo.customInfos.clear()
        // Custom fields are sent as the same bean objects held in customFields.
        projectInfo.customInfos.addAll(customFields)

        return false
    }

    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Created on first use with the adapter's context. Every tags-header bind sets this same
     * instance on its TagLayout.
     */
    val tagAdapter: MyGroupAdapter by lazy {
        MyGroupAdapter(mContext)
    }

    /**
     * Same pattern for the team tags: one instance shared by the name header's creation and binds.
     */
    val tagTeamAdapter: MyTeamTagAdapter by lazy {
        MyTeamTagAdapter(mContext)
    }


    /**
     * Chosen project groups. They are passed to GroupActivity as preselection and turned into
     * projectInfo.group ids on validation.
     */
    val groups = arrayListOf<GroupBean>()//分组

    /**
     * Applies the type picker's choice by position: scopePosition indexes scopeList.litigation,
     * and rolePosition indexes that entry's identificationBeen. A null list gives a null category
     * or role and an empty label, while an index past the end throws. For example, category "A"
     * with role "B" stores both ids and sets the label "A-B".
     */
    fun updateScopeAndRole(scopePosition: Int, rolePosition: Int) {
        // While hasInitCategory is set, calls are ignored. The type header click clears it before
        // opening the picker.
        if (hasInitCategory) {
            return
        }

        scopeList?.also {
            it.litigation?.get(scopePosition).let { position ->
                projectInfo.projectCategory = position?.id
                position?.identificationBeen?.get(rolePosition).let { role ->
                    projectInfo.roleId = role?.id
                    typeOrIdentity =
                        if (position != null && role != null) "${position.name}-${role.name}" else ""
                }
            }
            // Runs only when scopeList is present, so the group 0 header shows the new label.
            changeHeader(0)
        }

    }

    /**
     * Prepares a file for the camera and starts the capture intent with request 23. It names the
     * image IMG_ plus a yyyyMMddHHmmss timestamp with .jpeg, creates it empty, and passes its
     * content URI as EXTRA_OUTPUT so the camera writes there. An IOException is only logged, and
     * then no camera starts.
     */
    internal fun takePicture() {
        try {
            // Uses a temp folder under the app's external pictures directory when external storage
            // is mounted, otherwise under internal files. The folder is created if missing.
            if ((Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)) {
                file =
                    File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath, "temp")
            } else {
                file = File(activity.getFilesDir(), "temp")
            }
            if (!file!!.exists()) {
                file!!.mkdir()
            }

            // The timestamp uses the default locale and second resolution, so two captures within
            // one second get the same name.
            val timeStamp = SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().time)
            val imageFileName = "IMG_$timeStamp.jpeg"
            val capturedFile = File(file, imageFileName)
            // From here file names the image, not the folder, so after the camera returns it
            // points at the photo.
            file = capturedFile
            capturedFile.createNewFile()

            // The camera app gets a URI for the file from getUriForFile rather than a plain file
            // path.
            val capturedFileUri = getUriForFile(activity, file!!)
            //启动相机程序
            val intent = Intent()
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedFileUri)
            activity.startActivityForResult(intent, 23)//拍照
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Keeps the upload service's binder once bound. Disconnection does nothing, so the last binder
     * stays in place.
     */
    val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = service as OptionsUploadService.OptionsBinder
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * Hands the file to the upload service. It is valid only after onServiceConnected has set
     * binder.
     */
    fun handleUploadFile(file: FileBean) {
        binder.start(file)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Unbinds what onAttachedToRecyclerView bound, so the service binding lasts exactly as
        // long as the adapter is attached.
        activity.unbindService(connection)
    }

    /**
     * Binds the upload service with BIND_AUTO_CREATE, which creates the service if needed, and
     * then sets span sizes.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        activity.bindService(
            Intent(activity, OptionsUploadService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )

        super.onAttachedToRecyclerView(recyclerView)
        // The RecyclerView must use a GridLayoutManager, or this cast throws.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        // Member cells take one span and every other item takes five. With a span count of five,
        // members sit five to a row while headers, footers and other rows each fill a row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = getItemViewType(position)
                return when (viewType) {
                    R.layout.item_project_perfect_member -> {
                        1
                    }
                    else -> 5
                }
            }
        }
    }


}

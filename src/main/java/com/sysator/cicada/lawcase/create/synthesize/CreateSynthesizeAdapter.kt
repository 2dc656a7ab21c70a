/*
 * Drives the grouped list behind a project-creation form, where each group has a header, some
 * optional children and an optional footer. The layout ids for these double as view types, and the
 * set of groups changes with whether the project is a lawsuit (projectType "1"), whether an
 * approval step exists and whether the form is expanded. Listeners are wired once in
 * onViewHolderCreated, and the bind methods redraw values from projectInfo and from the member,
 * customer, team, group and custom-field lists kept on the adapter. Pickers are opened as
 * activities with numeric request codes, and public members such as updateScopeAndRole,
 * updateSelectRole, handleUploadFile and the list fields let the owning screen feed picked values
 * back in. On submit or conflict retrieval, checkProject validates the fields in a fixed order,
 * flags the first failure on its header, and then copies every list into projectInfo before the
 * presenter or ConflictActivity receives it.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.Drawable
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
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberActivity
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.InputFilterLast
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.LastInputEditText
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick

import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Group map, for example. Collapsed with approval gives seven groups: 0 type/stage, 1 customers, 2
 * name/number/teams/opposite parties, 3 sponsor, 4 approval with its steps as children, 5 the
 * expand toggle and 6 the submit buttons. Expanded as a lawsuit with approval gives fourteen: 4 a
 * spacer, 5 tags/priority, 6 source lawyers, 7 members, 8 description, 9 custom fields, 10
 * approval, 11 attachments, 12 toggle and 13 submit. A non-lawsuit has no spacer, so every later
 * part sits one group earlier.
 */
@Suppress("DEPRECATION")
class CreateSynthesizeAdapter(val activity: Activity,
                              val presenter: CreateSynthesizeContract.Presenter,
                              val projectType: String,
                              val projectCreateId: String?) : GroupedRecyclerViewAdapter(activity) {
    //上传文件
    lateinit var binder: OptionsUploadService.OptionsBinder
    /**
     * The binder arrives asynchronously after the bind in onAttachedToRecyclerView, so binder
     * stays uninitialised until onServiceConnected has run.
     */
    val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast requires the service to return an OptionsBinder; any other binder type
            // throws here.
            binder = service as OptionsUploadService.OptionsBinder
        }

        // Nothing is reset on disconnect, so binder keeps the last instance it received.
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }
    /**
     * 是否展开全部
     */
    var isShowAll = false

    /**
     * 是否有审批功能
     */
    var hasApprove = true
    /**
     * 案源律师
     */
    var sourceLawyers = ArrayList<MemberBean>()
    /**
     * 项目成员
     */
    var member = arrayListOf(
            MemberBean().apply {
                // The list starts with one entry built from the signed-in session user, so a fresh
                // form already lists that user as a project member.
                this.id = SessionProvider.get().userId
                this.username = SessionProvider.get().userName
                this.avatar = SessionProvider.get().avatar
                this.colorFlag = SessionProvider.get().colorFlag
            }
    )
    /**
     * 调用拍照
     */
    var file: File? = null
    /**
     * 立项信息
     */
    var projectInfo: ProjectCreateTempBean = ProjectCreateTempBean()
    /**
     * 类型/审理阶段的显示文字
     */
    var typeOrIdentity: String = ""
    /**
     * 案由范围items
     */
    var scopeList: ProjectCreateListBean? = null
    /**
     * 主办
     */
    var sponsor = arrayListOf(MemberBean().apply {
        // The sponsor list also starts with the session user, but as a separate MemberBean
        // instance. A fresh form therefore passes the sponsor check in checkProject without any
        // picking.
        id = SessionProvider.get().userId
        username = SessionProvider.get().userName
        avatar = SessionProvider.get().avatar
        colorFlag = SessionProvider.get().colorFlag
    })

    /**
     * 选择角色位置
     */
    var roleIndex = 0

    /**
     * 审批流程
     */
    var approvalProcessBean: ApprovalProcessBean = ApprovalProcessBean()

    /**
     * 客户信息（已有客户在前，新客户在后）
     */
    val allCustomerInfo = ArrayList<CustomerInfoDetailsBean>()
    /**
     * Not read or written by any code in this adapter.
     */
    var isFirstCustomer = true
    /**
     * Existing customers picked in ChoiceCustomerActivity. They must occupy the front of
     * allCustomerInfo, because the delete handler in onBindChildViewHolder maps a row index below
     * this list's size straight to this list.
     */
    val choiceCustomerInfos = ArrayList<CustomerInfoDetailsBean>()
    /**
     * Customers created in this form. They follow the chosen ones in allCustomerInfo, so row i
     * maps to newCustomerList[i - choiceCustomerInfos.size]. checkProject sends them to
     * projectInfo whole, not just by id.
     */
    val newCustomerList = ArrayList<CustomerInfoDetailsBean>()

    /**
     * 对方当事人
     */
    @JvmField
    val oppositePartys = arrayListOf("")
    /**
     * Custom fields shown as children of group 8 for a non-lawsuit or group 9 for a lawsuit. The
     * footer delete button only ever removes the last one, and checkProject copies the whole list
     * into projectInfo.customInfos.
     */
    val customFields = ArrayList<CustomFieldBean>()
    /**
     * Teams picked in TeamActivity. The list must be non-empty to submit, and checkProject copies
     * each team id into projectInfo.teams.
     */
    val teams = ArrayList<TeamBean>()
    /**
     * Groups picked in GroupActivity. They are optional, and checkProject copies their ids into
     * projectInfo.group, storing a null id as an empty string.
     */
    val groups = ArrayList<GroupBean>()

    /**
     * 分组标签
     */
    val tagAdapter by lazy { MyGroupAdapter(mContext) }

    /**
     * 所属团队标签
     */
    val tagTeamAdapter by lazy { MyTeamTagAdapter(mContext) }

    /**
     * 各错误状态标记
     */
    var isErrorTypeOrIdentity = false

    /**
     * Each flag is set by checkProject when its check fails and is passed to getKeyString whenever
     * the matching key label is drawn. Tapping the type, team or approval label resets that flag.
     * The name, customer, sponsor and opposite-party flags have no reset in this adapter.
     */
    var isErrorCustomerInfo = false
    var isErrorProjectName = false
    var isErrorTeamAffiliated = false
    var isErrorOppositePersonal = false
    var isErrorSponsor = false
    var isErrorApprove = false

    /**
     * Binding here and unbinding in onDetachedFromRecyclerView are paired, so each attach to a
     * RecyclerView must be matched by one detach. BIND_AUTO_CREATE starts the upload service if it
     * is not already running.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        activity.bindService(Intent(activity, OptionsUploadService::class.java), connection, Context.BIND_AUTO_CREATE)
        super.onAttachedToRecyclerView(recyclerView)
        // The list must use a GridLayoutManager; any other layout manager makes this cast throw.
        val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager
        // Member avatar cells take one span and every other row takes five. With a span count of
        // five, sponsor, lawyer and member children therefore sit five to a row, while headers,
        // footers and all other children fill a whole row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemType = getItemViewType(position)
                when (itemType) {
                    R.layout.item_project_perfect_member -> {
                        return 1
                    }
                    else -> return 5
                }
            }
        }
    }

    /**
     * 案件范围（案源根据属性进行变化）
     */
    fun updateScopeAndRole(scopePosition: Int, rolePosition: Int = -1) {
        // Looks up the scope whose id equals projectCreateId. takeIf turns a miss (-1) into null,
        // and a null projectCreateId also misses, so both cases fall back to the scope at index 0.
        val indexOfScope = scopeList?.data?.indexOfFirst { it.id == projectCreateId }?.takeIf { it >= 0 }
        // Any change of type or stage resets the role to the first role of the new stage, both in
        // roleIndex and in the roleId set below.
        roleIndex = 0
        val projectCreateBean = scopeList?.data?.get(indexOfScope ?: 0)
        // scopePosition indexes identificationBeen of the chosen scope and must be a valid index,
        // since get is used rather than getOrNull.
        val identificationBean = projectCreateBean?.identificationBeen?.get(scopePosition)
        projectInfo.projectCategory = identificationBean?.id
        // For example, with a lawsuit, scopePosition 1 and rolePosition 0: category =
        // identificationBeen[1].id, trailStageId = its trailStageLIst[0].id, roleId = that stage's
        // sourceRoleList[0].id, and the text becomes "category-stage". A non-lawsuit, or
        // rolePosition -1, stores only the category and its name and leaves trailStageId and
        // roleId unchanged.
        typeOrIdentity = if (!isNotLawsuit() && rolePosition != -1) {
            val trailStageLIst = identificationBean?.trailStageLIst
            val trailStageBean = trailStageLIst?.get(rolePosition)
            projectInfo.trailStageId = trailStageBean?.id
            projectInfo.roleId = trailStageBean?.sourceRoleList?.get(roleIndex)?.id
            if (identificationBean != null && trailStageBean != null) {
                "${identificationBean.name}-${trailStageBean.name}"
            } else {
                ""
            }
        } else if (projectCreateBean != null) {
            identificationBean?.name.toString()
        } else {
            ""
        }
        // Redraws group 0 so the new text, role and cleared error state show.
        changeHeader(0)
    }

    /**
     * 非案件
     */
    fun isNotLawsuit(): Boolean {
        // Only projectType "1" counts as a lawsuit. "2", "3" and any other value take the
        // non-lawsuit layout, and in expanded mode "2" and "3" pick different detail headers for
        // group 4.
        return projectType != "1"
    }

    /**
     * The counts match the header table. Expanding adds the detail, lawyer, member, description,
     * custom-field and attachment groups, and the lawsuit layout adds one spacer group, hence 10 +
     * 4 against 13. Turning approval off removes exactly one group in every mode: 14 becomes 13,
     * 13 becomes 12 and 7 becomes 6.
     */
    override fun getGroupCount(): Int = if (isShowAll) {
        if (hasApprove) {
            if (isNotLawsuit()) 13 else 10 + 4
        } else {
            if (isNotLawsuit()) 12 else 10 + 3
        }
    } else {
        if (hasApprove) 7 else 6
    }

    /**
     * Every group has a header, and the headers hold most of the editable form fields.
     */
    override fun hasHeader(groupPosition: Int): Boolean = true
    /**
     * Footers exist only for the customer group (add and choose buttons) and the custom-field
     * group, which is group 8 for a non-lawsuit and group 9 for a lawsuit.
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return when (groupPosition) {
            1 -> {
                true
            }
            8 -> {
                isNotLawsuit()
            }
            9 -> {
                (!isNotLawsuit())
            }
            else -> {
                false
            }
        }
    }

    /**
     * Children per group in the approval-on layouts: 1 customers and 3 sponsors in every mode.
     * Collapsed, 4 holds the approval steps. Expanded as a lawsuit: 6 source lawyers, 7 members, 9
     * custom fields, 10 approval steps and 11 attachments. Expanded as a non-lawsuit, each of
     * these moves one group earlier, with source lawyers at 5.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> {
                allCustomerInfo.size
            }
            3 -> {
                sponsor.size
            }
            4 -> {
                // Expanded, group 4 is a detail header with no children; the approval steps have
                // moved further down the list.
                if (isShowAll) {
                    0
                } else {
                    if (hasApprove) approvalProcessBean.members.size else 0
                }
            }
            5 -> {
                if (!isNotLawsuit()) {
                    0
                } else {
                    if (isShowAll) sourceLawyers.size else 0
                }
            }
            6 -> {
                if (isNotLawsuit()) {
                    if (isShowAll) member.size else 0
                } else {
                    if (isShowAll) sourceLawyers.size else 0
                }
            }
            7 -> {
                if (isNotLawsuit()) {
                    0
                } else {
                    if (isShowAll) member.size else 0
                }
            }
            8 -> {
                if (isNotLawsuit()) {
                    customFields.size
                } else {
                    0
                }
            }
            // Groups 9 to 11 swap data sources by layout, because the non-lawsuit layout runs one
            // group ahead of the lawsuit layout from here on.
            9 -> {
                (if (isNotLawsuit()) approvalProcessBean.members else customFields).size
            }
            10 -> {
                (if (isNotLawsuit()) projectInfo.files else approvalProcessBean.members).size
            }
            11 -> {
                if (isNotLawsuit()) 0 else projectInfo.files.size
            }
            else -> {
                0
            }
        }
    }


    /**
     * Returns a layout id that is used directly as the view type; getHeaderLayout hands the same
     * id back for inflation.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> {
                R.layout.create_project_header_item_1
            }
            1 -> {
                R.layout.create_project_header_customer
            }
            2 -> {
                R.layout.create_project_header_item_2
            }
            3 -> {
                R.layout.create_project_header_item_3
            }
            // Collapsed, group 4 is the approval header, or the expand toggle when approval is
            // off. Expanded, it is the detail header for the project type: item_4 for "2",
            // item_4_1 for "3", and a spacer for a lawsuit.
            4 -> {
                when (projectType) {
                    "2" -> {
                        if (isShowAll) R.layout.create_project_header_item_4 else (if (hasApprove) R.layout.create_project_header_item_appprove else R.layout.create_project_header_item_8)
                    }
                    "3" -> {
                        if (isShowAll) R.layout.create_project_header_item_4_1 else (if (hasApprove) R.layout.create_project_header_item_appprove else R.layout.create_project_header_item_8)
                    }
                    else -> {
                        if (isShowAll) R.layout.create_project_header_item_space else (if (hasApprove) R.layout.create_project_header_item_appprove else R.layout.create_project_header_item_8)
                    }
                }
            }
            // Collapsed with approval, 5 is the toggle and 6 the submit row. Without approval the
            // submit row is already at 5, and group 6 lies past the group count, so its 0 type has
            // no group behind it.
            5 -> {
                if (isShowAll) {
                    if (isNotLawsuit()) {
                        R.layout.create_project_header_item_5
                    } else {
                        R.layout.create_project_header_item_4
                    }
                } else {
                    if (hasApprove) R.layout.create_project_header_item_8 else R.layout.create_project_header_item_9
                }
            }
            6 -> {
                if (isShowAll) {
                    if (isNotLawsuit()) {
                        R.layout.create_project_header_item_6
                    } else {
                        R.layout.create_project_header_item_5
                    }
                } else {
                    if (hasApprove) R.layout.create_project_header_item_9 else 0
                }
            }
            7 -> {
                if (isNotLawsuit()) {
                    R.layout.create_project_header_item_7
                } else {
                    R.layout.create_project_header_item_6
                }
            }
            8 -> {
                if (isNotLawsuit()) {
                    R.layout.create_project_header_item_space
                } else {
                    R.layout.create_project_header_item_7
                }
            }
            // From group 9 on, the non-lawsuit layout sits one group ahead: approval 9 vs 10,
            // attachments 10 vs 11, toggle 11 vs 12, submit 12 vs 13. With approval off, the
            // toggle takes the approval slot, the attachment group gets a spacer header and submit
            // moves down one.
            9 -> {
                if (isNotLawsuit()) {
                    if (hasApprove) R.layout.create_project_header_item_appprove else R.layout.create_project_header_item_8
                } else {
                    R.layout.create_project_header_item_space
                }
            }
            10 -> {
                if (isNotLawsuit()) {
                    if (hasApprove) {
                        R.layout.header_edit_contract_options_create_litigation
                    } else {
                        R.layout.create_project_header_item_space
                    }
                } else {
                    if (hasApprove) R.layout.create_project_header_item_appprove else R.layout.create_project_header_item_8
                }
            }
            11 -> {
                if (isNotLawsuit()) {
                    if (hasApprove) R.layout.create_project_header_item_8 else R.layout.create_project_header_item_9
                } else {
                    if (hasApprove) R.layout.header_edit_contract_options_create_litigation else R.layout.create_project_header_item_space
                }
            }
            12 -> {
                if (isNotLawsuit() || !hasApprove) {
                    R.layout.create_project_header_item_9
                } else {
                    R.layout.create_project_header_item_8
                }
            }
            13 -> {
                if (isNotLawsuit()) R.layout.create_project_header_item_space else R.layout.create_project_header_item_9
            }
            else -> {
                0
            }
        }
    }

    /**
     * Child types follow the same group map, and in every branch a 0 type pairs with a child count
     * of 0. Group 6 uses the member cell in both layouts; onBindChildViewHolder picks members or
     * source lawyers for it.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            1 -> {
                R.layout.create_project_child_customer
            }
            3 -> {
                R.layout.item_project_perfect_member
            }

            4 -> {
                // Expanded, group 4 names the opposite-party row layout but has no children. Those
                // rows are inflated by hand inside header 2 during binding.
                if (isShowAll) R.layout.create_project_child_other_party else (if (hasApprove) R.layout.item_project_perfect_process else 0)
            }
            5 -> {
                if (!isNotLawsuit()) {
                    0
                } else {
                    R.layout.item_project_perfect_member
                }
            }
            6 -> {
                if (isNotLawsuit()) {
                    R.layout.item_project_perfect_member
                } else {
                    R.layout.item_project_perfect_member
                }
            }
            7 -> {
                if (isNotLawsuit()) {
                    0
                } else {
                    R.layout.item_project_perfect_member
                }
            }
            8 -> {
                if (isNotLawsuit()) {
                    R.layout.create_project_child_custom_fields
                } else {
                    0
                }
            }
            9 -> {
                if (isNotLawsuit()) {
                    R.layout.item_project_perfect_process
                } else {
                    R.layout.create_project_child_custom_fields
                }
            }
            10 -> {
                if (isNotLawsuit()) {
                    R.layout.item_comment_option_upload
                } else {
                    R.layout.item_project_perfect_process
                }
            }
            11 -> {
                if (isNotLawsuit()){
                    0
                } else {
                    R.layout.item_comment_option_upload
                }
            }
            else -> {
                0
            }
        }
    }

    /**
     * Must stay in step with hasFooter: the customer footer at 1, and the custom-field footer at 8
     * for a non-lawsuit or 9 for a lawsuit.
     */
    override fun getFooterViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> {
                R.layout.create_project_footer_add_customer
            }
            8 -> {
                if (isNotLawsuit()) R.layout.create_project_footer_add__custom_fields else 0
            }
            9 -> {
                if (isNotLawsuit()) 0 else R.layout.create_project_footer_add__custom_fields
            }
            else -> {
                0
            }
        }
    }

    /**
     * View types are layout ids, so all three layout lookups return the type unchanged.
     */
    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }

    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * 上传文件
     */
    fun handleUploadFile(file: FileBean) {
        // Hands the file to the bound upload service. binder must already be set by
        // onServiceConnected, or reading the lateinit property throws.
        binder.start(file)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Unbinds after the base cleanup, pairing with the bind made in onAttachedToRecyclerView.
        activity.unbindService(connection)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        // Runs once per new holder. It wires click, focus and text listeners and sets labels that
        // never change, while the bind methods refresh values each time a holder is reused. The
        // lambdas read adapter fields when they fire, not when they are wired, so they always see
        // the current mode and data.
        when (viewType) {
            R.layout.header_edit_contract_options_create_litigation -> {
                val txtFileKey = holder.containerView.findViewById<TextView>(R.id.txtFileKey)
                txtFileKey.singleClick(AttachmentMenuClickFunction(this))
            }
            R.layout.item_comment_option_upload -> {
                val tvName = holder.containerView.findViewById<TextView>(R.id.txtName)
                // Fake bold is applied to the paint once, at creation, so recycled attachment rows
                // keep it.
                tvName.paint?.isFakeBoldText = true
                val iftDelete = holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete)
                iftDelete.setOnClickListener(DeleteAttachmentClickListener(holder, this))
            }
            R.layout.create_project_header_item_appprove -> {
                val tvApproveKey = holder.containerView.findViewById<TextView>(R.id.txtApprovalKey)
                // The label carries the approval error state as of holder creation;
                // onBindHeaderViewHolder redraws it with the current flag.
                tvApproveKey.text = getKeyString("审批*", isErrorApprove)
                tvApproveKey.singleClick {
                    isErrorApprove = false
                    // Clears the error and redraws the approval header at its current group, which
                    // matches getHeaderViewType: 9 expanded non-lawsuit, 10 expanded lawsuit, 4
                    // collapsed. The process picker is then started with request code 16 and the
                    // current process id.
                    changeHeader(if (isShowAll) (if (isNotLawsuit()) 9 else 10) else 4)
                    (mContext as BaseActivity).startActivityWithTransition(ApprovalProcessActivity.open(mContext, approvalProcessBean.id, 1, ""
                    ), 16)
                }
            }
            R.layout.create_project_header_item_1 -> {
                val clTypeRole = holder.containerView.findViewById<Group>(R.id.groupTypeRole)
                // The type/stage group, its divider and the cause-of-action group are visible only
                // for a lawsuit; a non-lawsuit shows just the business-type row.
                clTypeRole.visibility = if (isNotLawsuit()) View.GONE else View.VISIBLE
                val vDivider = holder.containerView.findViewById<View>(R.id.divider1)
                vDivider.visibility = if (isNotLawsuit()) View.GONE else View.VISIBLE
                val groupRole =
                        holder.containerView.findViewById<Group>(R.id.groupCauseAction)
                groupRole.visibility = if (isNotLawsuit()) View.GONE else View.VISIBLE
                val txtTypeIdentityValue = holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityValue)
                txtTypeIdentityValue.text = typeOrIdentity

                val txtTypeIdentityKey = holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey)
                txtTypeIdentityKey.text = if (isNotLawsuit()) getKeyString("业务类型*", isErrorTypeOrIdentity) else getKeyString("类型/审理阶段*", isErrorTypeOrIdentity)
                // Opens ScopeAndRoleActivity with request code 1 and the current category and
                // stage preselected, passing an empty string when projectCreateId is null.
                txtTypeIdentityKey.singleClick {
                    isErrorTypeOrIdentity = false
                    (mContext as BaseActivity).startActivityWithTransition(ScopeAndRoleActivity.open(
                            mContext, projectCreateId
                            ?: "",
                            scopeList?.data,
                            projectInfo.projectCategory,
                            projectInfo.trailStageId), 1)

                    // Redraws header 0 so the label no longer shows the cleared error.
                    changeHeader(0)
                }
                //处理案由显示
                if (!isNotLawsuit()) {
                    val projectCreateBean =
                            ProjectCreateUtil.findProjectCreateBean(projectCreateId, scopeList)
                    projectCreateBean?.let {
                        val findProjectCategory = ProjectCreateUtil.findProjectCategory(projectInfo.projectCategory, it)
                        findProjectCategory?.let { it1 ->
                            ProjectCreateUtil.findStageAndTrail(projectInfo.trailStageId, it1)
                        }
                    }
                }
                if (!isNotLawsuit()) {
                    val editCauseActionValue = holder.containerView.findViewById<EditText>(R.id.editCauseActionValue)
                    // Shows the stored cause of action when the holder is created; the header bind
                    // sets it again on each redraw.
                    editCauseActionValue.setText(projectInfo.projectReason)
                    //状态数据处理
                    editCauseActionValue.singleClick(OpenInputMethodOnClick(editCauseActionValue))
                    //焦点处理
                    editCauseActionValue.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            // The cause of action reaches projectInfo only when the field loses
                            // focus, trimmed. Typing alone does not update projectReason.
                            val input = (v as EditText).editableText.toString()
                            projectInfo.projectReason = input.trim()
                        }
                    }
                }
            }
            R.layout.create_project_header_item_2 -> {
                val txtProjectNameKey = holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey)
                txtProjectNameKey.text = getKeyString("项目名称*", isErrorProjectName)
                val editProjectNameValue = holder.containerView.findViewById<EditText>(R.id.editProjectNameValue)
                editProjectNameValue.setText(projectInfo.projectName)
                editProjectNameValue.singleClick(ProjectNameClickFunction(editProjectNameValue, this))
                //项目名称的记录随输入和焦点变化处理
                editProjectNameValue.addTextChangedListener(object : TextWatcher {
                    // Unlike the cause field, the name is stored trimmed on every edit, so a
                    // submit tapped while the field still has focus sees the latest text. The
                    // setText in onBindHeaderViewHolder also fires this watcher.
                    override fun afterTextChanged(s: Editable?) {
                        projectInfo.projectName = s?.toString()?.trim()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })
                // Stores the trimmed name again on focus loss, which gives the same result as the
                // watcher.
                editProjectNameValue.setOnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        val inputName = (v as EditText).editableText.toString()
                        projectInfo.projectName = inputName.trim()
                    }
                }
                //项目编号数据设置
                val txtProjectNumberKey = holder.containerView.findViewById<TextView>(R.id.txtProjectNumberKey)
                // Opens the case-number picker with request code 21, passing the current scope
                // (empty if null), the firm id from the session and the current caseNumberInfo.
                // The header bind shows caseNumberInfo.content.
                txtProjectNumberKey.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(ChoiceAutoNumberActivity.newInstance(mContext, projectInfo.projectScope
                            ?: "", SessionProvider.get().lawFirmId, projectInfo.caseNumberInfo), 21)
                }

                val txtTeamAffiliatedKey = holder.containerView.findViewById<TextView>(R.id.txtTeamAffiliatedKey)
                txtTeamAffiliatedKey.text = getKeyString("所属团队*", isErrorTeamAffiliated)
                val txtTeamAffiliateValue = holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue)
                txtTeamAffiliateValue.adapter = tagTeamAdapter
                txtTeamAffiliateValue.setOrientation(2)
                val layoutTeamAffiliate = holder.containerView.findViewById<LinearLayout>(R.id.layoutTeamAffiliate)
                layoutTeamAffiliate.singleClick {
                    // Clears the team error, then opens TeamActivity through plain
                    // startActivityForResult with request code 3 and the current teams for
                    // preselection.
                    isErrorTeamAffiliated = false
                    (mContext as BaseActivity).startActivityForResult(TeamActivity.newIntent(mContext, "", teams), 3)
                }
                if (!isNotLawsuit()) {
                    //设置添加的控件因案由变化
                    val iftAddOtherParty = holder.containerView.findViewById<IconFontTextView>(R.id.iftAddOtherParty)
                    // The leading spaces separate the label from the icon set just below.
                    iftAddOtherParty.text = "  ${mContext.getString(R.string.project_add_other_party)}"
                    iftAddOtherParty.setIcon(0, 15, R.string.icon_add)
                    iftAddOtherParty.singleClick {
                        //插入空值
                        oppositePartys.add("")
                        changeHeader(2)
                    }
                    val iftDeleteOtherParty = holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteOtherParty)
                    iftDeleteOtherParty.text = ""
                    iftDeleteOtherParty.setIcon(0, 15, R.string.icon_delete)
                    iftDeleteOtherParty.singleClick {
                        //大于一个才进行操作，否则不进行操作
                        if (oppositePartys.size > 1) {
                            // Only the last entry is removed, and this button never takes the list
                            // below one row.
                            oppositePartys.removeAt(oppositePartys.size - 1)
                            changeHeader(2)
                        }
                    }
                }
            }
            R.layout.create_project_header_item_3 -> {
                val txtProjectSponsorshipKey = holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey)
                txtProjectSponsorshipKey.text = getKeyString("项目主办*", isErrorSponsor)
                // The whole sponsor header opens the member picker with type 1 and request code 4,
                // with the current sponsors preselected.
                holder.itemView.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(ProjectMemberActivity.open(
                            mContext, Params(title = "设置主办", type = 1, selectedMember = sponsor)
                    ), 4)
                }
            }
            R.layout.create_project_header_item_4 -> {
                // For example, df formats 1234.5 as "1234.50". The same instance is passed to the
                // matter-amount watcher and to the focus listener.
                val df = DecimalFormat("0.00")
                //数据标签处理
                val layoutTagValue = holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue)
                layoutTagValue.adapter = tagAdapter
                layoutTagValue.setOrientation(2)

                val clProjectGrouping = holder.containerView.findViewById<LinearLayout>(R.id.clProjectGrouping)
                // Opens GroupActivity with request code 5 and the groups already chosen.
                clProjectGrouping.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(GroupActivity.newIntent(mContext, groups), 5)
                }

                val txtProjectAuthorityValue = holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                // A visibleRange of "2" shows project-member visibility; any other value, null
                // included, shows team-member visibility.
                txtProjectAuthorityValue.text = if ("2" == projectInfo.visibleRange) "项目成员可见" else "团队成员可见"
                val txtProjectAuthorityKey = holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityKey)
                txtProjectAuthorityKey.singleClick(VisibleRangeClick(holder, this))

                val editProjectMatterValue = holder.containerView.findViewById<LastInputEditText>(R.id.editProjectMatterValue)
                //事项设置和状态变化
                editProjectMatterValue.singleClick(OpenInputClearZeroListener)
                // Assigning filters replaces any filters declared in the layout, so
                // InputFilterLast is the only one on this field.
                editProjectMatterValue.filters = arrayOf(InputFilterLast())
                editProjectMatterValue.addTextChangedListener(MatterAmountTextWatcher(holder, df, this))
                editProjectMatterValue.onFocusChangeListener = MatterAmountFocusListener(holder, df, this)


                val layoutPriorityValue = holder.containerView.findViewById<LinearLayout>(R.id.layoutPriorityValue)
                layoutPriorityValue.setOnClickListener(PriorityClickListener(holder,
                        this))
            }
            R.layout.create_project_header_item_4_1 -> {
                // On each new item_4_1 holder, the top spacer is shown and divider_4_0 is hidden.
                holder.containerView.findViewById<View>(R.id.viewSpaceTop).visibility = View.VISIBLE
                holder.containerView.findViewById<View>(R.id.divider_4_0).visibility = View.GONE

                val txtSignDateValue = holder.containerView.findViewById<TextView>(R.id.txtSignDateValue)
                // Dates are stored as yyyy-MM-dd and shown with dots, so each '-' becomes '.'. A
                // null date sets null text.
                txtSignDateValue.text = projectInfo.startTime?.replace("-", ".")
                val txtSignDateKey = holder.containerView.findViewById<TextView>(R.id.txtSignDateKey)
                txtSignDateKey.singleClick {
                    // The sign-date key edits startTime and the closing-date key edits endTime.
                    // setServiceTime bounds each picker by the other date.
                    setServiceTime(true)
                }
                val txtClosingDateValue = holder.containerView.findViewById<TextView>(R.id.txtClosingDateValue)
                txtClosingDateValue.text = projectInfo.endTime?.replace("-", ".")
                val txtClosingDateKey = holder.containerView.findViewById<TextView>(R.id.txtClosingDateKey)
                txtClosingDateKey.singleClick {
                    setServiceTime(false)
                }

                //数据标签处理
                val layoutTagValue = holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue)
                layoutTagValue.adapter = tagAdapter
                layoutTagValue.setOrientation(2)

                //分组
                val clProjectGrouping = holder.containerView.findViewById<LinearLayout>(R.id.clProjectGrouping)
                clProjectGrouping.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(GroupActivity.newIntent(mContext, groups), 5)
                }

                //项目权限处理
                val txtProjectAuthorityValue = holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                txtProjectAuthorityValue.text = if ("2" == projectInfo.visibleRange) "项目成员可见" else "团队成员可见"
                val txtProjectAuthorityKey = holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityKey)
                txtProjectAuthorityKey.singleClick(VisibleRangeClickAction(holder, this))

                val layoutPriorityValue = holder.containerView.findViewById<LinearLayout>(R.id.layoutPriorityValue)
                layoutPriorityValue.setOnClickListener(PriorityDialogClickListener(holder,
                        this))

                //服务范围处理
                val txtScopeServiceKey = holder.containerView.findViewById<TextView>(R.id.txtScopeServiceKey)
                // Opens DescriptionActivity with request code 17, the current service range (empty
                // if null), a title and a hint.
                txtScopeServiceKey.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                            DescriptionActivity.open(mContext, projectInfo.serviceRange
                                    ?: "", "服务范围", "请添加服务范围"),
                            17
                    )
                }
                //邮箱
                val editMailboxValue = holder.containerView.findViewById<EditText>(R.id.editMailboxValue)
                //邮箱设置和状态变化
                editMailboxValue.singleClick(EditTextOpenInputFunction(editMailboxValue))
                //焦点的数据处理
                editMailboxValue.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        val mail = (v as EditText).editableText.toString()
                        // Email and address reach projectInfo only on focus loss, trimmed, like
                        // the cause of action.
                        projectInfo.email = mail.trim()
                    }
                }
                //地址设置和状态变化
                val editAddressValue = holder.containerView.findViewById<EditText>(R.id.editAddressValue)
                editAddressValue.singleClick(OpenInputMethodClickAction(editAddressValue))
                editAddressValue.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        val address = (v as EditText).editableText.toString()
                        projectInfo.address = address.trim()
                    }
                }
            }
            R.layout.create_project_header_item_5 -> {
                // Opens the source-lawyer picker with type 7 and request code 6, with the current
                // lawyers preselected.
                holder.itemView.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(ProjectMemberActivity.open(
                            mContext, Params(title = "设置案源律师", type = 7, selectedMember = sourceLawyers)
                    ), 6)
                }
            }
            R.layout.create_project_header_item_6 -> {
                // Opens the member picker with type 2 and request code 7, with the current members
                // preselected.
                holder.itemView.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(ProjectMemberActivity.open(
                            mContext, Params(title = "设置成员", type = 2, selectedMember = member)
                    ), 7)
                }
            }
            R.layout.create_project_header_item_7 -> {
                val txtProjectDescriptionKey = holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionKey)
                // Opens the description editor with request code 8 and the current description;
                // the header bind shows the stored text.
                txtProjectDescriptionKey.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                            DescriptionActivity.open(mContext, projectInfo.description), 8)
                }
            }
            R.layout.create_project_header_item_8 -> {
                val iftOpenOrCloseAllInfo = holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrCloseAllInfo)
                iftOpenOrCloseAllInfo.text = if (isShowAll) "  收起全部信息" else "  展开全部信息"
                iftOpenOrCloseAllInfo.setIcon(
                        0, 14, if (isShowAll) R.string.icon_title_drag_up else R.string.icon_title_dropdown
                )
                //全部信息
                holder.itemView.singleClick {
                    // Flipping isShowAll changes the group count and the types of every group from
                    // 4 onward, so the whole list is reset rather than a single header.
                    isShowAll = !isShowAll
                    notifyDataSetChanged()
                }
            }
            R.layout.create_project_header_item_9 -> {
                //提交
                holder.containerView.findViewById<Button>(R.id.btnSubmit).singleClick {
                    // checkProject returns true when a check fails, so the click stops here.
                    // Otherwise projectInfo has been filled from the adapter's lists and goes to
                    // the presenter.
                    if (checkProject(false)) {
                        return@singleClick
                    }
                    presenter.onSubmit(projectInfo)
                }
                //检索
                holder.containerView.findViewById<Button>(R.id.btnRetrieval).singleClick {
                    // Conflict retrieval runs the lighter check, which only requires at least one
                    // customer. It still fills projectInfo before ConflictActivity receives it
                    // with its scope.
                    if (checkProject(true)) {
                        return@singleClick
                    }
                    (mContext as BaseActivity).startActivityWithTransition(
                            ConflictActivity.newInstance(mContext, projectInfo, projectInfo.projectScope))
                }
            }
            R.layout.create_project_header_customer -> {
                val txtCustomerTitle = holder.containerView.findViewById<TextView>(R.id.txtCustomerTitle)
                txtCustomerTitle.text = getKeyString("客户信息*", isErrorCustomerInfo)
            }
            R.layout.create_project_child_customer -> {
                val iftCustomerDelete = holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerDelete)
                iftCustomerDelete.text = ""
                iftCustomerDelete.setIcon(0, 11, R.string.icon_delete)
                val textCustomerNameTitle = holder.containerView.findViewById<TextView>(R.id.textCustomerNameTitle)
                // The label on a customer row is drawn without the error flag, so it never shows
                // the error state.
                textCustomerNameTitle.text = getKeyString("客户信息*", false)
            }
            R.layout.create_project_footer_add_customer -> {
                val iftAddCustomers = holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomers)
                iftAddCustomers.text = "  添加新客户"
                iftAddCustomers.setIcon(0, 14, R.string.icon_add)
                val drawableAddCustomers = iftAddCustomers.background
                // The layout background is wrapped by ShadowDrawableHelper.allRadiusDrawable once,
                // at holder creation. The same is done for the choose button below.
                iftAddCustomers.background = ShadowDrawableHelper.allRadiusDrawable(mContext, drawableAddCustomers) as Drawable
                //创建客户
                iftAddCustomers.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                            CreateOrEditCustomerActivity.newIntent(mContext, true), 18
                    )
                }

                val iftChoiceCustomers = holder.containerView.findViewById<IconFontTextView>(R.id.iftChoiceCustomers)
                iftChoiceCustomers.text = "  选择已有客户"
                iftChoiceCustomers.setIcon(0, 14, R.string.icon_link_options)
                val drawableChoiceCustomers = iftChoiceCustomers.background
                iftChoiceCustomers.background = ShadowDrawableHelper.allRadiusDrawable(mContext, drawableChoiceCustomers) as Drawable
                //选择已有客户
                iftChoiceCustomers.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                            ChoiceCustomerActivity.newIntent(mContext, choiceCustomerInfos), 20
                    )
                }
            }
            R.layout.create_project_footer_add__custom_fields -> {
                val iftAddCustomFields = holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomFields)
                iftAddCustomFields.text = "  ${mContext.getString(R.string.project_add_custom_fields)}"
                iftAddCustomFields.setIcon(0, 14, R.string.icon_add)
                // The list is reset right after CustomFieldsActivity is started with request code
                // 9, before any field comes back from it.
                iftAddCustomFields.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                            CustomFieldsActivity.newInstance(mContext, false), 9
                    )
                    notifyDataSetChanged()
                }
                val iftDeleteCustomFields = holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteCustomFields)
                iftDeleteCustomFields.text = ""
                iftDeleteCustomFields.setIcon(0, 14, R.string.icon_delete)
                iftDeleteCustomFields.singleClick {
                    // Removes the last custom field and its child row from group 8 (non-lawsuit)
                    // or 9 (lawsuit), then resets the list. For example, with three fields index 2
                    // goes. The footer bind hides this button while the list is empty.
                    val size = customFields.size - 1
                    customFields.removeAt(size)
                    removeChild(if (isNotLawsuit()) 8 else 9, size)
                    notifyDataSetChanged()
                }
            }
        }
    }

    private fun checkProject(isRetrieval: Boolean): Boolean {
        // Returns true to block. Checks run in this order and stop at the first failure; each one
        // shows a toast, sets its error flag and redraws the header that shows it. The order is
        // type (0), customers (1), name (2), teams (2), opposite parties (2, lawsuit only),
        // sponsor (3) and approval. With isRetrieval, only the customer check applies.
        if (!isRetrieval && projectInfo.projectCategory.isNullOrEmpty()) {
            ToastUtils.showToast("请输入业务类型")
            isErrorTypeOrIdentity = true
            changeHeader(0)
            return true
        }
        // This is the only check that also applies to retrieval.
        if (allCustomerInfo.isEmpty()) {
            ToastUtils.showToast("请创建或者选择客户")
            isErrorCustomerInfo = true
            changeHeader(1)
            return true
        }
        if (!isRetrieval && projectInfo.projectName.isNullOrEmpty()) {
            ToastUtils.showToast("请输入项目名称")
            isErrorProjectName = true
            changeHeader(2)
            return true
        }
        if (!isRetrieval && teams.isEmpty()) {
            ToastUtils.showToast("请选择所属团队")
            isErrorTeamAffiliated = true
            changeHeader(2)
            return true
        }
        // Any blank entry fails. When all entries are filled, header 2 is still redrawn, so rows
        // that were marked earlier lose their mark: their labels use the flag only together with
        // an empty entry.
        if (!isNotLawsuit() && !isRetrieval) {
            oppositePartys.forEachIndexed { _, s ->
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showToast("请填写对方当事人")
                    isErrorOppositePersonal = true
                    changeHeader(2)
                    return true
                }
            }
            changeHeader(2)
        }
        //项目主办
        if (!isRetrieval && sponsor.isEmpty()) {
            ToastUtils.showToast("请选择项目主办")
            isErrorSponsor = true
            changeHeader(3)
            return true
        }
        //审批
        if (!isRetrieval && hasApprove && approvalProcessBean.id.isNullOrEmpty()) {
            isErrorApprove = true
            // The approval header's group depends on the mode, matching the click handler in
            // onViewHolderCreated: expanded non-lawsuit 9, expanded lawsuit 10, collapsed 4.
            if (isShowAll) {
                if (isNotLawsuit()) {
                    changeHeader(9)
                } else {
                    changeHeader(10)
                }
            } else {
                changeHeader(4)
            }
            ToastUtils.showToast("请选择审批流程")
            return true
        }
        //提交赋值
        projectInfo.operation = 1
        //赋值所属团队
        projectInfo.teams.clear()
        // From here on, projectInfo is rebuilt from the adapter's lists. Each target list is
        // cleared first, so repeated submits or retrievals do not duplicate entries.
        for (team in teams) {
            projectInfo.teams.add(team.id)
        }
        //所属分组
        projectInfo.group.clear()
        for (item in groups) {
            // A null group id is stored as an empty string.
            projectInfo.group.add(item.id ?: "")
        }

        //项目主办
        projectInfo.mainMemberList.clear()
        for (item in sponsor) {
            projectInfo.mainMemberList.add(item.id)
        }
        //案源律师
        projectInfo.sourceLawyerList.clear()
        for (item in sourceLawyers) {
            projectInfo.sourceLawyerList.add(item.id)
        }
        //项目成员
        projectInfo.proMembersList.clear()
        for (item in member) {
            projectInfo.proMembersList.add(item.id)
        }
        //审批流程id
        projectInfo.processId = approvalProcessBean.id
        //附件信息
        projectInfo.fileList.clear()
        // fileList receives each attached file's fileId, in the order of projectInfo.files.
        for (item in projectInfo.files) {
            projectInfo.fileList.add(item.fileId)
        }
        //对方当事人
        if (!isNotLawsuit()) {
            // Blank entries are dropped here. This matters for retrieval, which does not reject
            // blank opposite parties.
            projectInfo.oppositeInfos.clear()
            val oppositeList = ArrayList<String>()
            for (s in oppositePartys) {
                if (s.isNotEmpty()) {
                    oppositeList.add(s)
                }
            }
            projectInfo.oppositeInfos.addAll(oppositeList)
        }
        projectInfo.customerInfos.newCustomerList.clear()
        // New customers are copied whole; existing ones go by id only, with a null id sent as an
        // empty string.
        projectInfo.customerInfos.newCustomerList.addAll(newCustomerList)
        projectInfo.customerInfos.existCustomerIds.clear()
        for (item in choiceCustomerInfos) {
            projectInfo.customerInfos.existCustomerIds.add(item.id
                    ?: "")
        }
        projectInfo.customInfos.clear()
        // Custom fields are copied as objects. Reaching the return false means every check passed
        // and projectInfo is complete.
        projectInfo.customInfos.addAll(customFields)
        return false

    }

    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        // Dispatches on the header type, so a layout is refreshed the same way in whichever group
        // the current mode puts it.
        when (getHeaderViewType(groupPosition)) {
            R.layout.create_project_header_customer -> {
                val txtCustomerTitle = holder.containerView.findViewById<TextView>(R.id.txtCustomerTitle)
                txtCustomerTitle.text = getKeyString("客户信息*", isErrorCustomerInfo)
                //已有客户时不显示标题
                txtCustomerTitle.visibility = if (getChildrenCount(1) == 0) View.VISIBLE else View.GONE
            }
            R.layout.create_project_header_item_1 -> {
                //补充数据
                val txtTypeIdentityKey = holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey)
                // Both labels go through getKeyString with the same type/stage error flag, so the
                // label name changes with the project kind while the error state stays shared.
                txtTypeIdentityKey.text = if (isNotLawsuit()) getKeyString("业务类型*", isErrorTypeOrIdentity) else getKeyString("类型/审理阶段*", isErrorTypeOrIdentity)
                val txtTypeIdentityValue = holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityValue)
                txtTypeIdentityValue.text = typeOrIdentity
                //补充数据
                if (!isNotLawsuit()) {
                    holder.containerView.findViewById<EditText>(R.id.editCauseActionValue).setText(projectInfo.projectReason)
                    val txtTypeRoleKey = holder.containerView.findViewById<TextView>(R.id.txtTypeRoleKey)
                    // The delegation-role label shares the type/stage error flag.
                    txtTypeRoleKey.text = getKeyString("委托身份*", isErrorTypeOrIdentity)
                    // Resolves scope, then category, then stage from projectInfo through
                    // ProjectCreateUtil; any miss leaves the stage null.
                    val projectCreateBean =
                            ProjectCreateUtil.findProjectCreateBean(projectCreateId, scopeList)
                    val projectCategory = if (null == projectCreateBean) {
                        null
                    } else {
                        ProjectCreateUtil.findProjectCategory(
                                projectInfo.projectCategory, projectCreateBean
                        )
                    }
                    val trailStage = if (null == projectCategory) {
                        null
                    } else {
                        ProjectCreateUtil.findStageAndTrail(
                                projectInfo.trailStageId, projectCategory)
                    }
                    // Shows the role at roleIndex, which updateScopeAndRole resets to 0 and
                    // updateSelectRole sets. roleIndex must be a valid index into that stage's
                    // sourceRoleList.
                    val sourceRoleBean = trailStage?.sourceRoleList?.get(roleIndex)
                    val txtTypeRoleValue = holder.containerView.findViewById<TextView>(R.id.txtTypeRoleValue)
                    txtTypeRoleValue.text = sourceRoleBean?.name
                    val txtTypeRoleKey1 = holder.containerView.findViewById<TextView>(R.id.txtTypeRoleKey)
                    // The role click receives the stage resolved in this bind, so it reflects the
                    // type and stage as of the last redraw of header 0.
                    txtTypeRoleKey1.singleClick(SelectRoleClickAction(trailStage, this))
                }
            }
            R.layout.create_project_header_item_2 -> {
                val txtProjectNameKey1 = holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey)
                txtProjectNameKey1.text = getKeyString("项目名称*", isErrorProjectName)
                val editProjectNameValue1 = holder.containerView.findViewById<EditText>(R.id.editProjectNameValue)
                editProjectNameValue1.setText(projectInfo.projectName)
                val txtProjectNumberValue = holder.containerView.findViewById<TextView>(R.id.txtProjectNumberValue)
                // Shows the chosen case number's content, or nothing when no number has been
                // picked.
                txtProjectNumberValue.text = projectInfo.caseNumberInfo?.content ?: ""

                val txtTeamAffiliatedKey1 = holder.containerView.findViewById<TextView>(R.id.txtTeamAffiliatedKey)
                txtTeamAffiliatedKey1.text = getKeyString("所属团队*", isErrorTeamAffiliated)
                val layoutTagValue1 = holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue)
                layoutTagValue1.adapter = tagTeamAdapter
                layoutTagValue1.setOrientation(2)

                if (!isNotLawsuit()) {
                    //设置添加的控件因案由变化
                    val llcAddOppositePersonal = holder.containerView.findViewById<LinearLayoutCompat>(R.id.llcAddOppositePersonal)
                    // The rows are rebuilt from oppositePartys on every bind: clear, then inflate
                    // one row per entry. For example, ["A", ""] with the error flag set gives two
                    // rows, and only the second has a flagged label.
                    llcAddOppositePersonal.removeAllViews()
                    for ((index, oppositeParty) in oppositePartys.withIndex()) {
                        val itemView = LayoutInflater.from(activity).inflate(
                                R.layout.create_project_child_other_party, null)
                        holder.containerView.findViewById<LinearLayoutCompat>(R.id.llcAddOppositePersonal).addView(itemView)
                        //数据补充
                        val txtOtherPartyKey = itemView.findViewById<TextView>(R.id.txtOtherPartyKey)
                        txtOtherPartyKey.text = getKeyString("对方当事人*", isErrorOppositePersonal && TextUtils.isEmpty(oppositeParty))
                        val editOtherPartyValue = itemView.findViewById<EditText>(R.id.editOtherPartyValue)
                        editOtherPartyValue.hint = "请输入一位对方当事人"
                        editOtherPartyValue.setText(oppositeParty)
                        // Each row is limited by OppositePersonalFilter and a 50-character cap;
                        // assigning the array replaces any filters from the layout.
                        editOtherPartyValue.filters = arrayOf(OppositePersonalFilter(), InputFilter.LengthFilter(50))
                        editOtherPartyValue.singleClick(OpenInputMethodOnFocus(editOtherPartyValue))
                        editOtherPartyValue.addTextChangedListener(OppositePartyTextWatcher(
                                oppositeParty, index, holder, this))
                    }
                }
            }
            R.layout.create_project_header_item_3 -> {
                val txtProjectSponsorshipKey = holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey)
                txtProjectSponsorshipKey.text = getKeyString("项目主办*", isErrorSponsor)
            }
            R.layout.create_project_header_item_4 -> {
                //数据标签处理
                val layoutTagValue = holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue)
                layoutTagValue.adapter = tagAdapter
                layoutTagValue.setOrientation(2)
                val txtPriorityValue = holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                // Priority "0" shows normal in dark gray, "1" urgent in the warning color, and any
                // other value very urgent in the error color. A null priority also takes that last
                // branch, since toString gives "null". initProjectScope sets "0".
                when (projectInfo.priority.toString()) {
                    "0" -> {
                        txtPriorityValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorDarkGray))
                        txtPriorityValue.text = "普通"
                    }
                    "1" -> {
                        txtPriorityValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorWarning))
                        txtPriorityValue.text = "紧急"
                    }
                    else -> {
                        txtPriorityValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorError))
                        txtPriorityValue.text = "非常紧急"
                    }
                }
                val txtProjectAuthorityValue = holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                txtProjectAuthorityValue.text = if ("2" == projectInfo.visibleRange) "项目成员可见" else "团队成员可见"
                val editProjectMatterValue = holder.containerView.findViewById<LastInputEditText>(R.id.editProjectMatterValue)
                //数据回显
                editProjectMatterValue.setText(projectInfo.subjectMatter)
            }
            R.layout.create_project_header_item_4_1 -> {
                //签约日期数据回显
                val txtSignDateValue = holder.containerView.findViewById<TextView>(R.id.txtSignDateValue)
                txtSignDateValue.text = projectInfo.startTime?.replace("-", ".")
                //结案日期数据回显
                val txtClosingDateValue = holder.containerView.findViewById<TextView>(R.id.txtClosingDateValue)
                txtClosingDateValue.text = projectInfo.endTime?.replace("-", ".")
                //邮箱数据回显
                val editMailboxValue = holder.containerView.findViewById<EditText>(R.id.editMailboxValue)
                editMailboxValue.setText(projectInfo.email)
                //地址数据回显
                val editAddressValue = holder.containerView.findViewById<EditText>(R.id.editAddressValue)
                editAddressValue.setText(projectInfo.address)

                val txtScopeServiceValue = holder.containerView.findViewById<TextView>(R.id.txtScopeServiceValue)
                txtScopeServiceValue.text = projectInfo.serviceRange
                //数据标签处理
                val layoutTagValue = holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue)
                layoutTagValue.adapter = tagAdapter
                layoutTagValue.setOrientation(2)

                val txtPriorityValue = holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                // Same priority mapping as the item_4 header.
                when (projectInfo.priority.toString()) {
                    "0" -> {
                        txtPriorityValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorDarkGray))
                        txtPriorityValue.text = "普通"
                    }
                    "1" -> {
                        txtPriorityValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorWarning))
                        txtPriorityValue.text = "紧急"
                    }
                    else -> {
                        txtPriorityValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorError))
                        txtPriorityValue.text = "非常紧急"
                    }
                }
                val txtProjectAuthorityValue = holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                txtProjectAuthorityValue.text = if ("2" == projectInfo.visibleRange) "项目成员可见" else "团队成员可见"
            }
            R.layout.create_project_header_item_7 -> {
                val txtProjectDescriptionValue = holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionValue)
                txtProjectDescriptionValue.text = projectInfo.description
            }
            R.layout.create_project_header_item_8 -> {
                //展开/收起状态
                val iftOpenOrCloseAllInfo = holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrCloseAllInfo)
                iftOpenOrCloseAllInfo.text = if (isShowAll) "  收起全部信息" else "  展开全部信息"
                iftOpenOrCloseAllInfo.setIcon(0, 14, if (isShowAll) R.string.icon_title_drag_up else R.string.icon_title_dropdown)
            }
            R.layout.create_project_header_item_appprove -> {
                if (isShowAll) {
                    // The spacer above the approval header shows only in collapsed mode.
                    holder.containerView.findViewById<View>(R.id.viewSpace).visibility = View.GONE
                } else {
                    holder.containerView.findViewById<View>(R.id.viewSpace).visibility = View.VISIBLE
                }
                val txtApproveKey = holder.containerView.findViewById<TextView>(R.id.txtApprovalKey)
                txtApproveKey.text = getKeyString("审批*", isErrorApprove)
            }
        }
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getFooterViewType(groupPosition)) {
            R.layout.create_project_footer_add__custom_fields -> {
                val iftDeleteCustomFields = holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteCustomFields)
                // The delete button is visible only while at least one custom field exists.
                iftDeleteCustomFields.visibility = if (customFields.size > 0) View.VISIBLE else View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        // Dispatches on the child type, so one cell layout can serve several groups, with
        // groupPosition choosing the data.
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.create_project_child_custom_fields -> {
                val bean = customFields[childPosition]
                val txtCustomFieldsKey = holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsKey)
                txtCustomFieldsKey.text = bean.name
                val txtCustomFieldsValue = holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsValue)
                txtCustomFieldsValue.text = bean.content
                //自定义字段的显示和处理

                holder.itemView.singleClick(CustomFieldClickAction(bean, this, childPosition))
            }
            R.layout.create_project_child_customer -> {
                //客户列表信息的处理和显示
                val customerInfoDetailsBean = allCustomerInfo[childPosition]
                // Only the first contact of each customer is shown; every customer in
                // allCustomerInfo must have at least one contact.
                val contactsInfo = customerInfoDetailsBean.contactInfos[0]
                val txtCustomerNameValue = holder.containerView.findViewById<TextView>(R.id.txtCustomerNameValue)
                txtCustomerNameValue.text = customerInfoDetailsBean.name
                val txtContactsValue = holder.containerView.findViewById<TextView>(R.id.txtContactsValue)
                txtContactsValue.text = contactsInfo.contactName
                val txtContactInformationValue = holder.containerView.findViewById<TextView>(R.id.txtContactInformationValue)
                txtContactInformationValue.text = contactsInfo.contactPhone

                val txtCustomerNameKey = holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey)
                txtCustomerNameKey.singleClick(ChildCustomerClickAction(customerInfoDetailsBean, this, childPosition))
                //点击删除的时候删除之前保存的数据
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerDelete).singleClick {
                    // The row maps into the two source lists because allCustomerInfo keeps chosen
                    // customers first. For example, with 2 chosen and 1 new, row 1 removes
                    // choiceCustomerInfos[1] and row 2 removes newCustomerList[0]. The combined
                    // list then loses that row, and the whole list is reset.
                    if (childPosition < choiceCustomerInfos.size) {
                        choiceCustomerInfos.removeAt(childPosition)
                    } else {
                        newCustomerList.removeAt(childPosition - choiceCustomerInfos.size)
                    }
                    allCustomerInfo.removeAt(childPosition)
                    notifyDataSetChanged()
                }
            }
            R.layout.item_comment_option_upload -> {
                // Attachment rows read projectInfo.files, the same list whose ids checkProject
                // sends as fileList.
                val it = projectInfo.files[childPosition]
                val tvTitle = holder.containerView.findViewById<TextView>(R.id.txtName)
                tvTitle.text = it.name
                val ivIcon = holder.containerView.findViewById<ImageView>(R.id.iftIcon)
                ivIcon.loadFileIcon(it)
                // Any other state leaves the views as the recycled holder had them.
                when (it.uploadInfo.state) {
                    // Idle, running and paused uploads all show the progress bar with the stored
                    // progress and hide the status text.
                    OptionsUploadService.STATUS_IDLE, OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                        val progressBar = holder.containerView.findViewById<ProgressBar>(R.id.progressBar)
                        progressBar.visibility = View.VISIBLE
                        progressBar.progress = it.uploadInfo.progress
                        val txtStatus = holder.containerView.findViewById<TextView>(R.id.txtStatus)
                        txtStatus.visibility = View.GONE
                    }
                    OptionsUploadService.STATUS_ERROR -> {
                        val progressBar = holder.containerView.findViewById<ProgressBar>(R.id.progressBar)
                        progressBar.visibility = View.GONE
                        val txtStatus = holder.containerView.findViewById<TextView>(R.id.txtStatus)
                        txtStatus.visibility = View.VISIBLE
                        txtStatus.isActivated = false
                        txtStatus.text = "上传失败"
                    }
                    OptionsUploadService.STATUS_SUCCESS -> {
                        val progressBar = holder.containerView.findViewById<ProgressBar>(R.id.progressBar)
                        progressBar.visibility = View.GONE
                        val txtStatus = holder.containerView.findViewById<TextView>(R.id.txtStatus)
                        txtStatus.visibility = View.VISIBLE
                        txtStatus.isActivated = false
                        // A numeric size is formatted by FileUtils.fileSize; a size that does not
                        // parse as a Long is shown as stored.
                        val sizeValue = it.size.toLongOrNull()
                        txtStatus.text = if (sizeValue != null) FileUtils.fileSize(sizeValue) else it.size
                    }
                }
            }
            R.layout.item_project_perfect_member -> {
                // The member cell serves several groups, and groupPosition picks the list: 3
                // sponsors, 5 source lawyers (non-lawsuit only), 6 members for a non-lawsuit or
                // source lawyers for a lawsuit, and 7 members (lawsuit only).
                if (groupPosition == 3) {
                    val it = sponsor[childPosition]
                    val ivAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                    ivAvatar.loadAvatar(it)
                    val tvUsername = holder.containerView.findViewById<TextView>(R.id.txtUsername)
                    tvUsername.text = it.username
                } else if (groupPosition == 5) {
                    //非案件时才有案源律师
                    if (isNotLawsuit()) {
                        val it = sourceLawyers[childPosition]
                        val ivAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                        ivAvatar.loadAvatar(it)
                        val tvUsername = holder.containerView.findViewById<TextView>(R.id.txtUsername)
                        tvUsername.text = it.username
                    }
                } else if (groupPosition == 6) {
                    val it = if (isNotLawsuit()) member[childPosition] else sourceLawyers[childPosition]
                    val ivAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                    ivAvatar.loadAvatar(it)
                    val tvUsername = holder.containerView.findViewById<TextView>(R.id.txtUsername)
                    tvUsername.text = it.username
                } else if (groupPosition == 7) {
                    //只有案件存在
                    if (!isNotLawsuit()) {
                        val it = member[childPosition]
                        val ivAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                        ivAvatar.loadAvatar(it)
                        val tvUsername = holder.containerView.findViewById<TextView>(R.id.txtUsername)
                        tvUsername.text = it.username
                    }
                }
            }

            R.layout.item_project_perfect_process -> {
                val vDivider = holder.containerView.findViewById<View>(R.id.divider_bottom)
                // The bottom divider is hidden on the last approval step and the top divider shows
                // only on the first, so the steps read as one framed block.
                vDivider.visibility = if (childPosition == getChildrenCount(groupPosition) - 1) View.GONE else View.VISIBLE

                val vDivider_top = holder.containerView.findViewById<View>(R.id.divider_top)
                vDivider_top.visibility = if (childPosition == 0) View.VISIBLE else View.GONE

                // getOrNull turns an out-of-range step into null, and the approver count below
                // then becomes 0.
                val it = approvalProcessBean.members.getOrNull(childPosition)

                val childList = it?.children
                val userSize = childList?.size ?: 0
                // Slots are filled newest-first. With 3 approvers, the main slot shows
                // children[2], slot 3 children[1] and slot 2 children[0], with slot 1 hidden. With
                // 2, the main slot shows [1] and slot 3 shows [0]. With 4 or more, the main slot
                // becomes a "more" icon and slots 3, 2 and 1 show children[2], [1] and [0].
                if (childList != null && userSize != 0) {
                    // All slot texts are blanked before refilling, since loadAvatar may not
                    // overwrite them.
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).text = ""
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).text = ""
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).text = ""
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).text = ""
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).text = ""
                    when {
                        userSize == 1 -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility = View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).visibility = View.INVISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility = View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).visibility = View.INVISIBLE
                        }
                        userSize == 2 -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility = View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).visibility = View.INVISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                        }
                        userSize == 3 -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility = View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).visibility = View.VISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                        }
                        else -> {
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).visibility = View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).visibility = View.VISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).visibility = View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).visibility = View.VISIBLE
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                        }
                    }
                    // The loop index only chooses which slot to fill, so at most three avatars
                    // plus the "more" icon appear; any approvers beyond the first three are
                    // reached through the click.
                    for (i in childList.indices) {
                        if (i == 0) {
                            if (userSize > 3) {
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).visibility = View.VISIBLE
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).visibility = View.GONE
                                //这里是更多的处理
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).setIcon(0, 14, R.string.icon_more)
                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = "更多"
                            } else {
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).visibility = View.VISIBLE
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).visibility = View.GONE

                                val itemOne = when (userSize) {
                                    2 -> childList[1]
                                    3 -> childList[2]
                                    else -> childList[0]
                                }
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).loadAvatar(itemOne)
                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = itemOne.name
                            }
                        } else if (i == 1) {
                            val item = when {
                                userSize > 3 -> childList[2]
                                userSize == 3 -> childList[1]
                                else -> childList[0]
                            }
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).loadAvatar(item)
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).text = item.name
                        } else if (i == 2) {
                            val item = if (userSize > 3) childList[1] else childList[0]
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).loadAvatar(item)
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).text = item.name
                        } else if (i == 3) {
                            val item = childList[0]
                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).loadAvatar(item)
                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).text = item.name
                        }
                    }
                    holder.itemView.singleClick {
                        // The click opens the full approver list only when there are four or more,
                        // the same threshold at which the more indicator shows.
                        if (userSize < 4) {
                            return@singleClick
                        } else {
                            mContext.startActivity(ProjectMemberNoOperationActivity.open(mContext, childList))
                        }
                    }
                }
                val iftProcessMore = holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessMore)
                iftProcessMore.visibility = if (userSize < 4) View.INVISIBLE else View.VISIBLE
                //当前审批的总人数
                val tvEmployee = holder.containerView.findViewById<TextView>(R.id.txtNumber)
                // The count comes from userSize, so it is 0 when the step or its approver list is
                // missing.
                tvEmployee.text = "" + userSize + "人审批"
            }
        }
    }

    private fun setServiceTime(isSignDate: Boolean) {
        // The dialog has a null date listener, so the buttons below do all the work and read the
        // picker directly. It opens on today's date.
        val newCalendar = Calendar.getInstance()

        val datePickerDialog =
                DatePickerDialog(mContext, null, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH))
        // Removing clears only the date being edited and redraws group 4, where the item_4_1
        // header shows both dates.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "移除") { dialog, _ ->
            dialog.dismiss()
            if (isSignDate) {
                projectInfo.startTime = null
            } else {
                projectInfo.endTime = null
            }
            changeGroup(4)
        }
        //签约日期不晚于结案日期，结案日期不早于签约日期
        if (isSignDate) {
            if (!projectInfo.endTime.isNullOrEmpty()) {
                // The bounds parse the stored text with Joda's yyyy-MM-dd pattern; a stored date
                // in any other form makes parse throw.
                datePickerDialog.datePicker.maxDate =
                        DateTime.parse(projectInfo.endTime, DateTimeFormat.forPattern("yyyy-MM-dd")).millis
            }
        } else {
            if (!projectInfo.startTime.isNullOrEmpty()) {
                datePickerDialog.datePicker.minDate =
                        DateTime.parse(projectInfo.startTime, DateTimeFormat.forPattern("yyyy-MM-dd")).millis
            }
        }
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定") { dialog, _ ->
            dialog.dismiss()
            val datePickerDialog1 = dialog as DatePickerDialog
            val datePicker = datePickerDialog1.datePicker
            // The captured calendar is reused, so only year, month and day change, and the time of
            // day stays as it was when the dialog opened. Both sides use the zero-based month.
            newCalendar.set(Calendar.YEAR, datePicker.year)
            newCalendar.set(Calendar.MONTH, datePicker.month)
            newCalendar.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
            if (isSignDate) {
                // Formats back to yyyy-MM-dd, the same form the bounds above parse and the headers
                // turn into dots.
                projectInfo.startTime = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(newCalendar.time)
            } else {
                projectInfo.endTime = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(newCalendar.time)
            }
            changeGroup(4)
        }
        // Cancelling only dismisses, leaving the stored date unchanged.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消", DismissDialogListener)
        datePickerDialog.setMessage("请选择日期")
        datePickerDialog.show()
    }

    /**
     * 拍摄照片
     */
    fun takePicture() {
        try {
            val mediaStorageDir: File
            // Uses the app's external pictures directory when external storage is mounted,
            // otherwise its internal files directory, each with a temp subfolder. mkdir creates
            // only that last folder.
            mediaStorageDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath, "temp")
            } else {
                File(activity.filesDir, "temp")
            }
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir()
            }
            // The name is IMG_ plus a timestamp with second resolution. Two calls within one
            // second get the same name, and createNewFile then leaves the existing file in place.
            val timeStamp = SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().time)
            val mediaFile = "IMG_" + timeStamp + ".jpeg"
            // Kept in the file field so the photo path stays reachable after the camera returns
            // under request code 23.
            file = File(mediaStorageDir, mediaFile)
            file!!.createNewFile()
            // The file is turned into a URI by getUriForFile and handed to the camera as
            // EXTRA_OUTPUT, so the image is written to this file.
            val photoUri = getUriForFile(activity, file!!)
            val intent = Intent()
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            activity.startActivityForResult(intent, 23)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 更新选择角色
     */
    fun updateSelectRole(position: Int) {
        // A negative position is ignored, leaving the role and header unchanged.
        if (position < 0) {
            return
        }
        val projectCreateBean =
                ProjectCreateUtil.findProjectCreateBean(projectCreateId, scopeList)
        val projectCategory = if (null == projectCreateBean) {
            null
        } else {
            ProjectCreateUtil.findProjectCategory(
                    projectInfo.projectCategory, projectCreateBean)
        }
        val trailStage = if (null == projectCategory) {
            null
        } else {
            ProjectCreateUtil.findStageAndTrail(
                    projectInfo.trailStageId, projectCategory)
        }
        // position indexes the current stage's sourceRoleList. roleId becomes null when scope,
        // category or stage cannot be resolved, yet roleIndex still takes the position.
        val sourceRoleBean = trailStage?.sourceRoleList?.get(position)
        projectInfo.roleId = sourceRoleBean?.id
        roleIndex = position
        // Redraws header 0, whose bind shows the role at the new roleIndex.
        changeHeader(0)
    }

    /**
     * 设置项目所属的案件范围
     */
    fun initProjectScope() {
        // Copies the scope id and name found for projectCreateId; both become null when no scope
        // matches.
        val indexOfCurrent = ProjectCreateUtil.findProjectCreateBean(
                projectCreateId, scopeList)
        projectInfo.projectScope = indexOfCurrent?.id
        projectInfo.projectScopeName = indexOfCurrent?.name
        //优先级处理
        projectInfo.priority = "0"
    }

}

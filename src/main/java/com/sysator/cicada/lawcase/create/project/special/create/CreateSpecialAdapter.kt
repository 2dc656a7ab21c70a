/*
 * Drives the grid-based grouped form for creating a special project. The adapter holds all of the
 * form's state: customers, teams, sponsor, source lawyers, members, groups, custom fields, the
 * approval process and attachments, plus the ProjectCreateTempBean that is finally sent. Every
 * view type is a layout resource id, and the group index together with isShowAll and hasApprove
 * picks each group's layout, so the collapsed form has 6 or 7 groups and the expanded one 12 or
 * 13. Listeners are wired once per holder in onViewHolderCreated and open other screens with
 * request codes, while the onBind methods repaint from the current state. Submit and conflict
 * check both run checkProject first, which validates the form and copies the adapter's lists into
 * projectInfo before handing it on; files reach the bound upload service through handleUploadFile.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.provider.MediaStore
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ProjectCreateBean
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
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.calculator.getUriForFile
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberActivity
import com.sysator.cicada.utils.FileUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * activity is used to bind and unbind the upload service, to clear focus before validation and to
 * launch the camera; presenter receives projectInfo once checkProject passes on submit.
 */
class CreateSpecialAdapter(
    val activity: Activity,
    val presenter: CreateSpecialProjectContract.Presenter
) :
    GroupedRecyclerViewAdapter(activity) {

    /**
     * False means the collapsed form. getGroupCount, getChildrenCount, the header and child view
     * types and the approval header's spacer all branch on this flag, so flipping it needs a full
     * notifyDataSetChanged.
     */
    var isShowAll = false

    /**
     * Returns the group index unchanged. The layout ids that onViewHolderCreated and the span
     * lookup switch on come from getHeaderViewType, getChildViewType and getFooterViewType.
     */
    override fun getHeaderLayout(groupPosition: Int): Int {
        return groupPosition
    }

    override fun getChildLayout(groupPosition: Int): Int {
        return groupPosition
    }

    override fun getFooterLayout(groupPosition: Int): Int {
        return groupPosition
    }
    /**
     * Every group has a header, including groups whose only row is that header, such as the submit
     * buttons or the expand toggle.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    /**
     * Only the customer group (add and choose buttons) and the custom-field group (add and delete
     * buttons) have footers. Group 8 exists only when isShowAll, because the collapsed count stops
     * at 7.
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return groupPosition == 1 || groupPosition == 8
    }

    /**
     * Collapsed with approval, the groups are 0 to 3 (type, customers, name/team, sponsor), then
     * approval (4), toggle (5) and buttons (6), giving 7. Without approval, groups 4 and 5 are the
     * toggle and the buttons, giving 6. Expanded, groups 4 to 8 add tags, source lawyers, members,
     * description and custom fields, followed by approval, attachments, toggle and buttons: 13
     * with approval, or 12 without it, where group 11 holds the buttons.
     */
    override fun getGroupCount(): Int {
        return if (isShowAll) {
            if (hasApprove)
                13
            else
                12
        } else {
            if (hasApprove)
                7
            else
                6
        }
    }

    /**
     * Example: collapsed, with hasApprove and 3 approval members, group 4 has 3 children and
     * groups 5 and 6 have none. Expanded, group 4 has 0 children and those 3 steps appear under
     * group 9 instead. Groups not listed, such as 0, 2 and 7, show only their header.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> {
                allCustomerInfo.size
            }
            3 -> {
                sponsor.size
            }
            5 -> {
                if (isShowAll) sourceLawyers.size else 0
            }
            6 -> {
                if (isShowAll) member.size else 0
            }
            4 -> {
                if (isShowAll) {
                    0
                } else {
                    if (hasApprove) approvalProcessBean.members.size
                    else 0
                }
            }
            9 -> {
                approvalProcessBean.members.size
            }
            10 -> {
                projectInfo.files.size
            }
            8 -> {
                customFields.size
            }
            else -> {
                0
            }
        }
    }

    /**
     * The mapping must stay in step with getGroupCount. When the form collapses, groups 4 to 6
     * take over the approval, toggle and button layouts that groups 9, 11 and 12 show in the
     * expanded form.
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
            4 -> {
                if (isShowAll) R.layout.create_project_header_item_4
                else {
                    // Without approval, the collapsed form shows the expand/collapse toggle in
                    // slot 4.
                    if (hasApprove) R.layout.create_project_header_item_appprove
                    else R.layout.create_project_header_item_8 //展开全部信息
                }
            }
            5 -> {
                if (isShowAll) R.layout.create_project_header_item_5
                else {
                    if (hasApprove) R.layout.create_project_header_item_8 //展开全部信息
                    else R.layout.create_project_header_item_9 //按钮
                }
            }
            6 -> {
                if (isShowAll) R.layout.create_project_header_item_6
                else {
                    if (hasApprove) R.layout.create_project_header_item_9  //按钮
                    else 0 //都没有值
                }
            }
            7 -> {
                R.layout.create_project_header_item_7
            }
            8 -> {
                R.layout.create_project_header_item_space
            }
            9 -> {
                if (hasApprove) R.layout.create_project_header_item_appprove
                else R.layout.create_project_header_item_8 //展开全部信息
            }
            // With approval, this header carries the attachment key that opens the file picker.
            // Otherwise it is a spacer. In both cases projectInfo.files are counted as this
            // group's children.
            10->{
                if (hasApprove) R.layout.header_edit_contract_options_create_litigation
                else R.layout.create_project_header_item_space //距离分割线
            }
            11 -> {
                // In the 12-group expanded form (no approval) this is the last group, so it holds
                // the buttons.
                if (hasApprove) R.layout.create_project_header_item_8 //展开全部信息
                else R.layout.create_project_header_item_9 //按钮
            }
            12 -> {
                R.layout.create_project_header_item_9 //按钮
            }
            else -> {
                0
            }
        }
    }

    /**
     * Both footer layouts are wired in onViewHolderCreated, and the custom-field footer's delete
     * button is shown or hidden again in onBindFooterViewHolder.
     */
    override fun getFooterViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> {
                R.layout.create_project_footer_add_customer
            }
            8 -> {
                R.layout.create_project_footer_add__custom_fields
            }
            else -> {
                0
            }
        }
    }

    /**
     * The sponsor, source-lawyer and member groups share one tile layout. onBindChildViewHolder
     * tells them apart by groupPosition, and the span lookup gives this layout a single span.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            1 -> {
                R.layout.create_project_child_customer
            }
            3 -> {
                //主办
                R.layout.item_project_perfect_member
            }
            5 -> {
                //案源律师
                R.layout.item_project_perfect_member
            }
            6 -> {
                //成员
                R.layout.item_project_perfect_member
            }
            4 -> {
                if (isShowAll) R.layout.create_project_child_other_party
                else if (hasApprove) R.layout.item_project_perfect_process
                else 0
            }
            9 -> {
                R.layout.item_project_perfect_process
            }
            8 -> {
                R.layout.create_project_child_custom_fields
            }
            10 -> {
                R.layout.item_comment_option_upload
            }
            else -> {
                0
            }
        }
    }

    /**
     * Sets the project category and its display name from the scope list at scopePosition, then
     * repaints header 0. Once hasInitCategory is true, calls are ignored until the user taps the
     * business-type key, which clears the flag. If scopeList is null nothing happens; if its
     * special list is null, the category becomes null and the shown text becomes empty.
     */
    fun updateScopeAndRole(scopePosition: Int) {
        if (hasInitCategory) {
            return
        }
        // bean is null only when scopeList.special is null. A scopePosition outside the list is
        // not guarded.
        scopeList?.let {
            val bean: ProjectCreateBean? = it.special?.get(scopePosition)
            projectInfo.projectCategory = bean?.id
            typeOrIdentity = if (bean == null) "" else "${bean.name}"
            changeHeader(0)
        }
    }

    /**
     * The upload service is bound for as long as the adapter is attached, and
     * onDetachedFromRecyclerView unbinds the same connection.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        activity.bindService(
            Intent(activity, OptionsUploadService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
        super.onAttachedToRecyclerView(recyclerView)
        // The RecyclerView must use a GridLayoutManager, or this cast throws ClassCastException.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        // Member tiles take 1 span and every other row takes 5. For example, with a grid of 5
        // spans, sponsors or members line up five to a row while headers, footers and other
        // children each fill a whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = getItemViewType(position)
                return when (viewType) {
                    R.layout.item_project_perfect_member -> {
                        1
                    }
                    else -> {
                        5
                    }
                }
            }
        }
    }

    /**
     * Pairs with the bindService call in onAttachedToRecyclerView. Unbinding without a matching
     * bind makes the framework throw IllegalArgumentException.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        activity.unbindService(connection)
    }

    /**
     * Runs once per new holder, so each listener set here reads the adapter's fields when it is
     * clicked, not when it is created. This keeps the listeners correct after the holder is
     * rebound to newer state. Text set here is repainted in onBindHeaderViewHolder.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.create_project_header_item_1 -> {
                //业务类型
                holder.containerView.findViewById<View>(R.id.divider1).visibility = View.GONE
                holder.containerView.findViewById<Group>(R.id.groupCauseAction).visibility = View.GONE
                val typeOrIdentityKey =
                    holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey)
                typeOrIdentityKey.text = getKeyString("业务类型*", isErrorTypeOrIdentity)
                // Tapping clears the error mark and hasInitCategory, so that the next
                // updateScopeAndRole call may write the category again. The picker receives the
                // current scope, the special list, the category and the role.
                typeOrIdentityKey.singleClick {
                    isErrorTypeOrIdentity = false
                    hasInitCategory = false
                    val intent = ScopeAndRoleActivity.open(
                        mContext,
                        projectInfo.projectScope ?: "",
                        scopeList?.special,
                        projectInfo.projectCategory,
                        projectInfo.roleId
                    )
                    (mContext as BaseActivity).startActivityWithTransition(intent, 1)
                    changeHeader(0)

                }
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityValue)
                    .text = typeOrIdentity
            }
            R.layout.header_edit_contract_options_create_litigation -> {
                // Only created when hasApprove is true, because group 10 uses this header only in
                // that case.
                holder.containerView.findViewById<TextView>(R.id.txtFileKey).singleClick(AttachmentClick(this@CreateSpecialAdapter))
            }
            R.layout.item_comment_option_upload -> {
                // The name is made bold through the paint flag, which needs no bold typeface.
                holder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
                // The listener gets the holder rather than a fixed position, so it can resolve the
                // row when it is tapped.
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete)
                    .setOnClickListener(ProjectFileRemoveListener(holder, this@CreateSpecialAdapter))
            }
            R.layout.create_project_child_customer -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerDelete)
                    .let {
                        // The text is cleared so that setIcon draws only the delete glyph.
                        it.text = ""
                        it.setIcon(0, 12, R.string.icon_delete)
                    }
                holder.containerView.findViewById<TextView>(R.id.textCustomerNameTitle).text =
                    getKeyString("客户信息*", false)
            }
            R.layout.create_project_header_item_2 -> {
                //项目名称、项目编号
                holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey).text =
                    getKeyString("项目名称*", isErrorProjectName)
                // The field holds projectInfo.projectName. Typing writes the trimmed text back,
                // and rebinding sets it again from projectInfo.
                holder.containerView.findViewById<EditText>(R.id.editProjectNameValue)
                    .apply {
                        setText(projectInfo.projectName)
                        singleClick {
                            // Moves the cursor to the end of the current text before the click
                            // handler runs.
                            setSelection(editableText.toString().length)
                            ProjectNameClickListener(this, this@CreateSpecialAdapter).invoke(this)
                        }
                        // The name reaches projectInfo, trimmed, as it is typed and when the field
                        // loses focus.
                        addTextChangedListener(object : TextWatcherAdapter() {
                            override fun afterTextChanged(s: Editable) {
                                projectInfo.projectName = s.toString().trim()
                            }
                        })
                        // Writes the name a second time on focus loss. The submit buttons clear
                        // focus first, so this runs before checkProject reads the name.
                        setOnFocusChangeListener { view, b ->
                            if (!b) {
                                projectInfo.projectName = (view as EditText).editableText.toString().trim()
                            }
                        }
                    }
                val txtProjectNumberKey =
                    holder.containerView.findViewById<TextView>(R.id.txtProjectNumberKey)
                // Opens the auto-number picker with the firm id from the session and the current
                // caseNumberInfo. The number text itself is painted in onBindHeaderViewHolder from
                // caseNumberInfo.content.
                txtProjectNumberKey.singleClick {
                    val intent = ChoiceAutoNumberActivity.newInstance(
                        mContext, "2",
                        SessionProvider.get().lawFirmId, projectInfo.caseNumberInfo
                    )
                    (mContext as BaseActivity).startActivityWithTransition(intent, 21)
                }
                holder.containerView.findViewById<TextView>(R.id.txtTeamAffiliatedKey).text =
                    getKeyString("所属团队*", isErrorTeamAffiliated)
                holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue)
                    .setAdapter(tagTeamAdapter)
                holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue)
                    .setOrientation(2)
                // Clears the team error and opens the team picker with the current teams through
                // plain startActivityForResult, without a transition, under request code 3.
                holder.containerView.findViewById<LinearLayout>(R.id.layoutTeamAffiliate)
                    .singleClick {
                        isErrorTeamAffiliated = false
                        val intent = TeamActivity.newIntent(mContext, "", teams)
                        (mContext as BaseActivity).startActivityForResult(intent, 3)
                    }
            }
            R.layout.create_project_header_customer -> {
                //客户信息
                holder.containerView.findViewById<TextView>(R.id.txtCustomerTitle).text =
                    getKeyString("客户信息*", isErrorCustomerInfo)
            }
            R.layout.create_project_header_item_3 -> {
                //项目主办
                val textProjectSponsorshipKey =
                    holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey)
                textProjectSponsorshipKey.text = getKeyString("项目主办*", isErrorSponsor)
                // The whole sponsor header is clickable. It opens the member picker with the
                // current sponsor list as selectedMember.
                holder.itemView.singleClick {
                    val intent = ProjectMemberActivity.open(
                        mContext,
                        Params(
                            title = "设置主办",
                            type = 1,
                            selectedMember = sponsor
                        )
                    )
                    (mContext as BaseActivity).startActivityWithTransition(intent, 4)
                }
            }
            // The top spacer is shown, and the divider and the related-matter group are hidden, in
            // this form.
            R.layout.create_project_header_item_4 -> {
                //项目标签/分组/关联事项/项目权限
                holder.containerView.findViewById<View>(R.id.viewSpaceTop).visibility = View.VISIBLE
                holder.containerView.findViewById<View>(R.id.divider_4_0).visibility = View.GONE
                holder.containerView.findViewById<Group>(R.id.groupMatter).visibility = View.GONE
                holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue)
                    .setAdapter(tagAdapter)
                holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue)
                    .setOrientation(2)
                // Opens the group picker with the current groups under request code 5.
                holder.containerView.findViewById<LinearLayout>(R.id.clProjectGrouping).singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                        GroupActivity.newIntent(mContext, groups),
                        5
                    )
                }
                holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                    .let {
                        // visibleRange "2" selects the project-members text; any other value, null
                        // included, selects the team-members text.
                        it.text =
                            if ("2" == projectInfo.visibleRange) "项目成员可见" else "团队成员可见"
                    }
                //权限设置
                holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityKey)
                    .singleClick(VisibleRangeClick(holder, this@CreateSpecialAdapter))
                holder.containerView.findViewById<LinearLayout>(R.id.layoutPriorityValue)
                    .setOnClickListener(PriorityClick(holder, this@CreateSpecialAdapter))
            }
            R.layout.create_project_header_item_5 -> {
                //案源律师
                holder.itemView.singleClick {
                    val intent = ProjectMemberActivity.open(
                        mContext,
                        Params(
                            title = "设置案源律师",
                            type = 7,
                            selectedMember = sourceLawyers
                        )
                    )
                    (mContext as BaseActivity).startActivityWithTransition(intent, 6)
                }
            }
            R.layout.create_project_header_item_6 -> {
                //设置成员
                holder.itemView.singleClick {
                    val intent = ProjectMemberActivity.open(
                        mContext,
                        Params(title = "设置成员", type = 2, selectedMember = member)
                    )
                    (mContext as BaseActivity).startActivityWithTransition(intent, 7)
                }
            }
            R.layout.create_project_header_item_7 -> {
                //项目描述
                holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionKey)
                    .singleClick {
                        val intent = DescriptionActivity.open(
                            mContext,
                            projectInfo.description
                        )
                        (mContext as BaseActivity).startActivityWithTransition(intent, 8)
                    }
            }
            R.layout.create_project_header_item_8 -> {
                //展开全部信息
                holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrCloseAllInfo)
                    .let {
                        // The label and arrow icon reflect the current state: the drag-up icon
                        // when expanded, the dropdown icon when collapsed.
                        it.text =
                            if (isShowAll) "  收起全部信息" else "  展开全部信息"
                        it.setIcon(
                            0,
                            14,
                            if (isShowAll) R.string.icon_title_drag_up else R.string.icon_title_dropdown
                        )
                    }
                holder.itemView.singleClick {
                    // Flipping isShowAll changes the group count and most layouts, so only a full
                    // refresh keeps the positions consistent.
                    isShowAll = !isShowAll
                    notifyDataSetChanged()
                }
            }
            R.layout.create_project_footer_add__custom_fields -> {
                //添加、删除自定义信息
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomFields)
                    .let {
                        // The leading spaces separate the text from the icon that setIcon adds.
                        it.text = "  " + mContext.getString(R.string.project_add_custom_fields)
                        it.setIcon(0, 14, R.string.icon_add)
                        // Opens the custom-fields screen under request code 9.
                        it.singleClick {
                            (mContext as BaseActivity).startActivityWithTransition(
                                CustomFieldsActivity.newInstance(mContext, false),
                                9
                            )
                            notifyDataSetChanged()
                        }
                    }
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteCustomFields)
                    .let {
                        it.text = ""
                        it.setIcon(0, 14, R.string.icon_delete)
                        // Removes the last custom field from the list and from the group's rows.
                        // onBindFooterViewHolder hides this button while the list is empty, so the
                        // tap is offered only when lastIndex is at least 0.
                        it.singleClick {
                            val lastIndex = customFields.size - 1
                            customFields.removeAt(lastIndex)
                            // removeChild runs after the list has already shrunk, and
                            // notifyDataSetChanged then rebinds every row.
                            removeChild(8, lastIndex)
                            notifyDataSetChanged()
                        }
                    }
            }
            R.layout.create_project_footer_add_customer -> {
                //添加客户
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomers)
                    .let { itb ->
                        itb.text = "   增加客户"
                        itb.setIcon(0, 14, R.string.icon_add)
                        // Wraps the current background in a rounded drawable. This happens once
                        // per holder, because it runs at creation and not at bind time.
                        itb.background = ShadowDrawableHelper.allRadiusDrawable(
                            mContext,
                            itb.background
                        )
                        // Creates a new customer under request code 17.
                        itb.singleClick {
                            val intent = CreateOrEditCustomerActivity.newIntent(mContext, true)
                            (mContext as BaseActivity).startActivityWithTransition(intent, 17)
                        }
                    }

                holder.containerView.findViewById<IconFontTextView>(R.id.iftChoiceCustomers)
                    .let {
                        it.text = "   选择客户"
                        it.setIcon(0, 14, R.string.icon_link_options)
                        it.background = ShadowDrawableHelper.allRadiusDrawable(
                            mContext,
                            it.background
                        )
                        it.singleClick {
                            // Opens the customer chooser with the customers already chosen, so the
                            // chooser receives the existing selection under request code 19.
                            val intent = ChoiceCustomerActivity.newIntent(
                                mContext, choiceCustomerInfos
                            )
                            (mContext as BaseActivity).startActivityWithTransition(intent, 19)
                        }

                    }
            }
            R.layout.create_project_header_item_9 -> {
                //提交
                holder.containerView.findViewById<Button>(R.id.btnSubmit).singleClick {
                    // Clearing focus lets a field that is still being edited commit its value.
                    activity.currentFocus?.clearFocus()
                    // checkProject returns true when a check failed. It has already shown a toast
                    // and marked the field, so nothing is sent.
                    if (checkProject(false)) return@singleClick
                    // When checkProject returns false, projectInfo already holds the copied ids,
                    // customers and custom fields.
                    presenter.onSubmit(projectInfo)
                }
                holder.containerView.findViewById<Button>(R.id.btnRetrieval).singleClick {
                    activity.currentFocus?.clearFocus()
                    // The conflict check uses checkProject(true), which only requires at least one
                    // customer but still fills projectInfo before ConflictActivity receives it.
                    if (checkProject(true)) return@singleClick
                    val intent = ConflictActivity.newInstance(
                        mContext,
                        projectInfo,
                        projectInfo.projectScope
                    )
                    (mContext as BaseActivity).startActivityWithTransition(intent)
                }
            }
            R.layout.create_project_header_item_appprove -> {
                //审批
                val approvalKey =
                    holder.containerView.findViewById<TextView>(R.id.txtApprovalKey)
                // The approval key shows its error state from isErrorApprove, which checkProject
                // sets when no process has been chosen.
                approvalKey.text = getKeyString("审批*", isErrorApprove)
                approvalKey
                    .singleClick {
                        // Clears the error mark and refreshes a header, then opens the process
                        // screen with the current process id under request code 16.
                        isErrorApprove = false
                        changeHeader(if (isShowAll) 11 else 4)
                        val intent = ApprovalProcessActivity.open(
                            mContext,
                            approvalProcessBean.id ,
                            1,
                            ""
                        )
                        (mContext as BaseActivity).startActivityWithTransition(intent, 16)
                    }
            }
        }
    }

    /**
     * Returns true when the form must not proceed and false when it may. Checks run in order and
     * stop at the first failure, which shows a toast, sets that field's error flag and repaints
     * its header. With isRetrieval set, only the customer check runs. When every check passes, the
     * adapter's lists are copied into projectInfo, and each target list is cleared first, so
     * repeated calls do not duplicate entries.
     */
    private fun checkProject(isRetrieval: Boolean): Boolean {
        if (!isRetrieval && projectInfo.projectCategory.isNullOrEmpty()) {
            ToastUtils.showToast("请输入业务类型")
            isErrorTypeOrIdentity = true
            changeHeader(0)
            return true
        }
        // Customers are required in both modes: this is the only check a conflict check performs.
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
        // A name that is only spaces is stored as "" by the text watcher, so it fails the
        // isNullOrEmpty test here.
        if (!isRetrieval && teams.isEmpty()) {
            ToastUtils.showToast("请选择所属团队")
            isErrorTeamAffiliated = true
            changeHeader(2)
            return true
        }
        if (!isRetrieval && sponsor.isEmpty()) {
            ToastUtils.showToast("请选择项目主办")
            isErrorSponsor = true
            changeHeader(3)
            return true
        }

        // The approval check applies only when hasApprove. Its header is group 9 when expanded and
        // group 4 when collapsed.
        if (!isRetrieval && hasApprove && approvalProcessBean.id.isNullOrEmpty()) {
            isErrorApprove = true
            if (isShowAll) {
                changeHeader(9)
            } else {
                changeHeader(4)
            }
            ToastUtils.showToast("请选择审批流程")
            return true
        }
        // Sets operation to 1 before the copies below.
        projectInfo.operation = 1
        projectInfo.teams.clear()
        for (team in teams) {
            projectInfo.teams.add(team.id)
        }
        projectInfo.group.clear()
        for (group in groups) {
            // A group without an id is sent as an empty string, not dropped.
            projectInfo.group.add(group.id ?: "")
        }
        projectInfo.mainMemberList.clear()
        for (member in sponsor) {
            projectInfo.mainMemberList.add(member.id)
        }
        projectInfo.sourceLawyerList.clear()
        for (member in sourceLawyers) {
            projectInfo.sourceLawyerList.add(member.id)
        }
        projectInfo.proMembersList.clear()
        for (member in member) {
            projectInfo.proMembersList.add(member.id)
        }
        // Copied even when no process is chosen, which only passes when hasApprove is false; in
        // that case processId may be null.
        projectInfo.processId = approvalProcessBean.id
        // Attachments are sent by their fileId.
        projectInfo.fileList.clear()
        for (file in projectInfo.files) {
            projectInfo.fileList.add(file.fileId)
        }
        // New customers are sent as full objects, while chosen customers are sent only by id, with
        // a null id becoming "".
        projectInfo.customerInfos.newCustomerList.clear()
        projectInfo.customerInfos.newCustomerList.addAll(newCustomerList)
        projectInfo.customerInfos.existCustomerIds.clear()
        for (customerInfo in choiceCustomerInfos) {
            projectInfo.customerInfos.existCustomerIds.add(customerInfo.id ?: "")
        }
        projectInfo.customInfos.clear()
        projectInfo.customInfos.addAll(customFields)
        return false
    }

    /**
     * Repaints from adapter state on every bind. The listeners wired in onViewHolderCreated are
     * not touched here.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        val headerViewType = getHeaderViewType(groupPosition)
        when (headerViewType) {
            R.layout.create_project_header_item_1 -> {
                //业务类型
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey).text =
                    getKeyString("业务类型*", isErrorTypeOrIdentity)
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityValue)
                    .text = typeOrIdentity
            }
            R.layout.create_project_header_item_2 -> {
                //项目名称、项目编号
                holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey).text =
                    getKeyString("项目名称*", isErrorProjectName)
                // setText fires the text watcher added at creation, so rebinding also stores the
                // trimmed name back into projectInfo.
                holder.containerView.findViewById<EditText>(R.id.editProjectNameValue)
                    .setText(projectInfo.projectName)
                holder.containerView.findViewById<TextView>(R.id.txtProjectNumberValue)
                    .text = projectInfo.caseNumberInfo?.content.let {
                        if (it.isNullOrEmpty()) "" else it
                    }
                holder.containerView.findViewById<TextView>(R.id.txtTeamAffiliatedKey).text =
                    getKeyString("所属团队*", isErrorTeamAffiliated)
                holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue)
                    .setAdapter(tagTeamAdapter)
                holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue)
                    .setOrientation(2)
            }
            R.layout.create_project_header_customer -> {
                //客户信息
                holder.containerView.findViewById<TextView>(R.id.txtCustomerTitle).let {
                    it.text = getKeyString("客户信息*", isErrorCustomerInfo)
                    // The customer title shows only while no customer has been added. Once group 1
                    // has children, the child rows carry their own title.
                    it.visibility = if (getChildrenCount(1) == 0) View.VISIBLE else View.GONE
                }
            }
            R.layout.create_project_header_item_3 -> {
                //项目主办
                holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey).text =
                    getKeyString("项目主办*", isErrorSponsor)
            }
            R.layout.create_project_header_item_4 -> {
                //项目标签/分组/关联事项/项目权限
                holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue)
                    .setAdapter(tagAdapter)
                holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue)
                    .setOrientation(2)
                holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                    .let {
                        // The priority is turned into a string, so a null priority becomes "null"
                        // and falls into the else branch. Example: "0" gives the normal label in
                        // dark gray, "1" the urgent label in the warning color, and "2" or null
                        // the very-urgent label in the error color.
                        when ("${projectInfo.priority}") {
                            "0" -> {
                                it.text = "普通"
                                it.setTextColor(
                                    ContextCompat.getColor(
                                        mContext,
                                        R.color.colorDarkGray
                                    )
                                )
                            }
                            "1" -> {
                                it.text = "紧急"
                                it.setTextColor(
                                    ContextCompat.getColor(
                                        mContext,
                                        R.color.colorWarning
                                    )
                                )
                            }
                            else -> {
                                it.text = "非常紧急"
                                it.setTextColor(
                                    ContextCompat.getColor(
                                        mContext,
                                        R.color.colorError
                                    )
                                )
                            }
                        }
                    }
                holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                    .let {
                        it.text =
                            if ("2" == projectInfo.visibleRange) "项目成员可见" else "团队成员可见"
                    }
            }
            R.layout.create_project_header_item_7 -> {
                //项目描述
                holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionValue)
                    .text = projectInfo.description
            }
            R.layout.create_project_header_item_8 -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftOpenOrCloseAllInfo)
                    .let {
                        it.text =
                            if (isShowAll) "  收起全部信息" else "  展开全部信息"
                        it.setIcon(
                            0,
                            14,
                            if (isShowAll) R.string.icon_title_drag_up else R.string.icon_title_dropdown
                        )
                    }
            }
            R.layout.create_project_header_item_appprove -> {
                // The spacer above the approval header shows only in the collapsed form.
                if (isShowAll) {
                    holder.containerView.findViewById<View>(R.id.viewSpace).visibility = View.GONE
                } else {
                    holder.containerView.findViewById<View>(R.id.viewSpace).visibility = View.VISIBLE
                }
                holder.containerView.findViewById<TextView>(R.id.txtApprovalKey).text =
                    getKeyString("审批*", isErrorApprove)
            }
        }
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        val footerViewType = getFooterViewType(groupPosition)
        when (footerViewType) {
            R.layout.create_project_footer_add__custom_fields -> {
                // Hiding the delete button on an empty list keeps its tap handler from removing
                // index -1.
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteCustomFields)
                    .visibility = if (customFields.size > 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Each branch reads its item from the list that the group's child count came from: custom
     * fields, customers, files, members or approval steps.
     */
    override fun onBindChildViewHolder(
        holder: CacheViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        val viewType = getChildViewType(groupPosition, childPosition)
        when (viewType) {
            R.layout.create_project_child_custom_fields -> {
                val customFieldsBean = customFields[childPosition]
                holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsKey).text =
                    customFieldsBean.name
                holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsValue).text =
                    customFieldsBean.content
                // The click handler gets the field and its index, so it can act on that entry.
                holder.itemView.singleClick(ChildCustomFieldClick(customFieldsBean, this@CreateSpecialAdapter, childPosition))
            }
            R.layout.create_project_child_customer -> {
                // allCustomerInfo is read by position. Its first contact supplies the contact name
                // and phone.
                val customerInfo = allCustomerInfo[childPosition]
                val contactInfo = customerInfo.contactInfos[0]
                holder.containerView.findViewById<TextView>(R.id.txtCustomerNameValue).text =
                    customerInfo.name
                holder.containerView.findViewById<TextView>(R.id.txtContactsValue).text =
                    contactInfo.contactName
                holder.containerView.findViewById<TextView>(R.id.txtContactInformationValue).text =
                    contactInfo.contactPhone
                holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey)
                    .singleClick {
                        val intent = CreateOrEditCustomerActivity.newIntent(
                            mContext,
                            false,
                            customerInfo,
                            3
                        )
                        (mContext as BaseActivity).startActivityWithTransition(intent)
                    }
                val iftCustomerDelete : IconFontTextView =  holder.containerView.findViewById(R.id.iftCustomerDelete)
                // allCustomerInfo holds the chosen customers first, then the new ones. The index
                // is mapped back to match: with 2 chosen and 1 new, tapping position 2 removes
                // newCustomerList[0]. childPosition is fixed at bind time, and the full refresh
                // after each delete rebinds every row with fresh positions.
                iftCustomerDelete.singleClick {
                    if (childPosition < choiceCustomerInfos.size) {
                        choiceCustomerInfos.removeAt(childPosition)
                    }else{
                        newCustomerList.removeAt(childPosition - choiceCustomerInfos.size)
                    }
                    allCustomerInfo.removeAt(childPosition)
                    notifyDataSetChanged()
                }
            }
            R.layout.item_comment_option_upload -> {
                // The row reflects the file's upload state: a progress bar while idle, running or
                // paused, and a status text on error or success.
                val fileBean = projectInfo.files[childPosition]
                holder.containerView.findViewById<TextView>(R.id.txtName).text = fileBean.name
                holder.containerView.findViewById<ImageView>(R.id.iftIcon).loadFileIcon(fileBean)
                // Any other value leaves the views as the recycled holder had them.
                when (fileBean.uploadInfo.state) {
                    OptionsUploadService.STATUS_IDLE, OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar)
                            .let {
                                it.visibility = View.VISIBLE
                                it.progress = fileBean.uploadInfo.progress
                            }
                        holder.containerView.findViewById<TextView>(R.id.txtStatus)
                            .visibility = View.GONE
                    }
                    OptionsUploadService.STATUS_ERROR -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).let {
                            it.visibility = View.VISIBLE
                            it.isActivated = false
                            it.text = "上传失败"
                        }
                    }
                    OptionsUploadService.STATUS_SUCCESS -> {
                        holder.containerView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        holder.containerView.findViewById<TextView>(R.id.txtStatus).let {
                            it.visibility = View.VISIBLE
                            it.isActivated = false
                            // A size that parses as a Long is formatted by FileUtils.fileSize. For
                            // example, "2048" is formatted, while text such as "2 KB" fails
                            // toLongOrNull and is shown as it is.
                            val size = fileBean.size.toLongOrNull()
                            it.text =
                                size?.let { FileUtils.fileSize(size) }
                                    ?: fileBean.size
                        }
                    }
                }
            }
            // The same tile layout serves three groups, so the list is picked by groupPosition: 3
            // for the sponsor, 5 for the source lawyers, 6 for the members.
            R.layout.item_project_perfect_member -> {
                if (groupPosition == 3) {
                    val member = sponsor[childPosition]
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                        .loadAvatar(member)
                    holder.containerView.findViewById<TextView>(R.id.txtUsername).text =
                        member.username
                } else if (groupPosition == 5) {
                    val member = sourceLawyers[childPosition]
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                        .loadAvatar(member)
                    holder.containerView.findViewById<TextView>(R.id.txtUsername).text =
                        member.username
                } else if (groupPosition == 6) {
                    val member = this.member[childPosition]
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                        .loadAvatar(member)
                    holder.containerView.findViewById<TextView>(R.id.txtUsername).text =
                        member.username
                }
            }
            // Draws one approval step: up to four approver slots, a "more" marker, and a count of
            // approvers.
            R.layout.item_project_perfect_process -> {
                //底部分割线
                holder.containerView.findViewById<View>(R.id.divider_bottom).let {
                    // The bottom divider is hidden on the last step of the group and the top
                    // divider shows only on the first, so the step list gets one frame around it.
                    it.visibility =
                        if (childPosition == getChildrenCount(groupPosition) - 1) View.GONE else View.VISIBLE
                }
                //顶部分割线
                holder.containerView.findViewById<View>(R.id.divider_top).let {
                    it.visibility = if (childPosition == 0) View.VISIBLE else View.GONE
                }
                // getOrNull tolerates a position past the members list, which leads into the empty
                // branch below.
                val processBean = approvalProcessBean.members.getOrNull(childPosition)
                val children = processBean?.children
                val size = children?.size ?: 0
                if (children != null && size != 0) {
                    //清空头像文字
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).text =
                        ""
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0).text =
                        ""
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1).text =
                        ""
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2).text =
                        ""
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3).text =
                        ""
                    //初始化
                    when (size) {
                        1 -> {
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_2).visibility = View.INVISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_2).visibility = View.INVISIBLE
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_3).visibility = View.INVISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_3).visibility = View.INVISIBLE
                        }
                        2 -> {
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_2).visibility = View.INVISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_2).visibility = View.INVISIBLE
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                        }
                        3 -> {
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_1).visibility = View.INVISIBLE
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_2).visibility = View.VISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_2).visibility = View.VISIBLE
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                        }
                        else -> {
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_1).visibility = View.VISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_1).visibility = View.VISIBLE
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_2).visibility = View.VISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_2).visibility = View.VISIBLE
                            holder.containerView.findViewById<View>(R.id.iftProcessAvatar_3).visibility = View.VISIBLE
                            holder.containerView.findViewById<View>(R.id.txtProcessUsername_3).visibility = View.VISIBLE
                        }
                    }

                    // Only i from 0 to 3 matter, and the loop fills the slots from right to left.
                    // Example with size 3: the main slot gets children[2], slot 3 gets children[1]
                    // and slot 2 gets children[0]. With size 5: the main slot shows the "more"
                    // icon and label, slot 3 gets children[2], slot 2 children[1] and slot 1
                    // children[0], and children[3] and children[4] are not drawn.
                    for (i in 0 until size) {
                        when (i) {
                            0 -> {
                                // With more than three approvers, the main slot becomes the "more"
                                // icon, and its name line shows the "more" label instead of a
                                // person.
                                if (size > 3){
                                    holder.containerView.findViewById<View>(R.id.iftProcessAvatar_0)
                                        .visibility = View.VISIBLE
                                    holder.containerView.findViewById<View>(R.id.iftProcessAvatar)
                                        .visibility = View.GONE
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                                        .setIcon(
                                            0,
                                            14,
                                            R.string.icon_more
                                        )
                                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername)
                                        .text = "更多"
                                } else {
                                    holder.containerView.findViewById<View>(R.id.iftProcessAvatar).visibility = View.VISIBLE
                                    holder.containerView.findViewById<View>(R.id.iftProcessAvatar_0).visibility = View.GONE
                                    // With up to three approvers, the main slot shows the last
                                    // one: children[1] for two, children[2] for three, children[0]
                                    // for one.
                                    val avatar = when (size) {
                                        2 -> {
                                            children[1]
                                        }
                                        3 -> {
                                            children[2]
                                        }
                                        else -> {
                                            children[0]
                                        }
                                    }
                                    val avatarUrl = avatar
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)
                                        .loadAvatar(avatarUrl)
                                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = avatar.name
                                }
                            }
                            1 -> {
                                // Slot 3 gets the second of three, the third of four or more, and
                                // otherwise, with two approvers, the first.
                                val avatar = when (size) {
                                    3 -> {
                                        children[1]
                                    }
                                    else -> {
                                        if (size > 3) {
                                            children[2]
                                        } else {
                                            children[0]
                                        }
                                    }
                                }
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                                    .loadAvatar(avatar)
                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3).text =
                                    avatar.name
                            }
                            2 -> {
                                // 第二个人
                                val avatar = when (size) {
                                    2, 3 -> {
                                        children[0]
                                    }
                                    else -> {
                                        if (size > 3) {
                                            children[1]
                                        } else {
                                            children[0]
                                        }
                                    }
                                }
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                                    .loadAvatar(avatar)
                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2).text =
                                    avatar.name
                            }
                            3 -> {
                                // 第一个人
                                val avatar = when (size) {
                                    2, 3 -> {
                                        children[0]
                                    }
                                    else -> {
                                        if (size > 3) {
                                            children[0]
                                        } else {
                                            children[0]
                                        }
                                    }
                                }
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                                    .loadAvatar(avatar)
                                holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1).text =
                                    avatar.name
                            }
                        }
                    }
                    // Only a step with four or more approvers opens the full list. Smaller steps
                    // already show everyone in the row.
                    holder.itemView.singleClick {
                        if (size < 4) return@singleClick
                        val intent = ProjectMemberNoOperationActivity.open(mContext, children)
                        mContext.startActivity(intent)
                    }
                } else {
                    // A step with no approvers hides every avatar and name slot and clears the
                    // main name.
                    listOf(
                        R.id.iftProcessAvatar, R.id.iftProcessAvatar_0, R.id.iftProcessAvatar_1,
                        R.id.iftProcessAvatar_2, R.id.iftProcessAvatar_3, R.id.txtProcessUsername_1,
                        R.id.txtProcessUsername_2, R.id.txtProcessUsername_3
                    ).forEach { holder.containerView.findViewById<View>(it).visibility = View.INVISIBLE }
                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = ""
                    // An empty handler replaces any listener left from a previous binding of this
                    // recycled holder.
                    holder.itemView.singleClick { }
                }
                // The "more" arrow appears at four or more approvers, matching the click handler
                // above. The count text, for example "3人审批", is shown for every step, including 0.
                val visibleOrGone1 = if (size >= 4) View.VISIBLE else View.INVISIBLE
                holder.containerView.findViewById<View>(R.id.iftProcessMore).visibility =
                    visibleOrGone1
                holder.containerView.findViewById<TextView>(R.id.txtNumber).text = "${size}人审批"
            }
        }
    }

    /**
     * Passes the file to the upload service. binder is lateinit and nothing in this file assigns
     * it, so it must be set before this call, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    fun handleUploadFile(file: FileBean) {
        binder.start(file)
    }

    /**
     * Holds the photo file created by takePicture. It is kept after the call so that the image can
     * be found once the camera returns.
     */
    var file: File? = null

    /**
     * Creates an empty, timestamped JPEG under a "temp" folder and asks a camera app to write the
     * full-size photo into it through EXTRA_OUTPUT. The folder is in app-specific external
     * pictures storage when external storage is mounted, and in internal files storage otherwise.
     * Any IOException is printed and no camera is launched.
     */
    fun takePicture() {
        try {
            val saveDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                File(
                    activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath,
                    "temp"
                )
            } else {
                File(activity.filesDir, "temp")
            }
            if (!saveDir.exists()) {
                // mkdir creates only the last folder level, which is enough here because the
                // parent is an app storage directory.
                saveDir.mkdir()
            }
            val sdf = SimpleDateFormat("yyyyMMddHHmmss")
            val calendar = Calendar.getInstance()
            // The name has the form IMG_yyyyMMddHHmmss.jpeg, in the device's default locale and
            // time zone.
            val imgName = "IMG_${sdf.format(calendar.time)}.jpeg"
            file = File(saveDir, imgName)
            file!!.createNewFile()
            // The camera app writes into this URI rather than into the file path, because it runs
            // in a different process.
            val contentUri = getUriForFile(activity, file!!)
            val intent = Intent().apply {
                action = MediaStore.ACTION_IMAGE_CAPTURE
                putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
            }
            // The result comes back under request code 23, with the image already written to file.
            activity.startActivityForResult(intent, 23)

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Must be assigned before handleUploadFile is called.
     */
    lateinit var binder: OptionsUploadService.OptionsBinder
    /**
     * The same connection object is used for both bindService and unbindService, which the
     * framework requires for the unbind to match.
     */
    val connection = CreateSpecialAdapterConnection(this)

    /**
     * True blocks updateScopeAndRole. Tapping the business-type key sets it back to false.
     */
    var hasInitCategory = false
    /**
     * These error flags are set by checkProject and passed to getKeyString when the key labels are
     * drawn. Tapping the field resets the flags for type, team and approval.
     */
    var isErrorApprove = false
    var isErrorTypeOrIdentity = false
    var isErrorCustomerInfo = false
    var isErrorProjectName = false
    var isErrorTeamAffiliated = false
    var isErrorSponsor = false
    /**
     * Supplies the special categories for updateScopeAndRole and for the scope picker. While null,
     * updateScopeAndRole does nothing.
     */
    var scopeList: ProjectCreateListBean? = null
    /**
     * True adds the approval group and, when expanded, the attachment header, so the group count
     * is one higher and the later groups move.
     */
    var hasApprove = true
    /**
     * Its id is the chosen process, and its members are the steps listed under the approval
     * header.
     */
    var approvalProcessBean = ApprovalProcessBean()
    /**
     * Drives group 1 and holds choiceCustomerInfos first, then newCustomerList. The delete handler
     * depends on this order to find the right source list.
     */
    val allCustomerInfo = ArrayList<CustomerInfoDetailsBean>()
    var isFirstCustomer = true
    /**
     * Chosen customers. Only their ids reach projectInfo.
     */
    val choiceCustomerInfos = ArrayList<CustomerInfoDetailsBean>()
    /**
     * Customers created in this form, sent in full.
     */
    val newCustomerList = ArrayList<CustomerInfoDetailsBean>()
    /**
     * Rows of group 8, copied into projectInfo.customInfos on submit.
     */
    val customFields = ArrayList<CustomFieldBean>()
    /**
     * Must be non-empty to submit. Only the ids are copied into projectInfo.teams.
     */
    val teams = ArrayList<TeamBean>()
    /**
     * Display text of the chosen business type, shown in header 0.
     */
    var typeOrIdentity = ""
    val groups = ArrayList<GroupBean>()
    /**
     * Lazy, so that mContext is read on first use and not at construction.
     */
    val tagAdapter by lazy { MyGroupAdapter(mContext) }
    val tagTeamAdapter by lazy { MyTeamTagAdapter(mContext) }
    /**
     * The form starts with scope "2" and priority "0", and the priority row is drawn from that
     * value.
     */
    var projectInfo = ProjectCreateTempBean().apply {
        this.projectScope = "2"
        this.projectScopeName = "专项项目"
        this.priority = "0"
    }
    var sourceLawyers = ArrayList<MemberBean>()
    /**
     * Starts with the current session user as the only sponsor, so the sponsor check passes unless
     * the user removes them.
     */
    var sponsor = arrayListOf(MemberBean().apply {
        this.id = SessionProvider.get().userId
        this.username = SessionProvider.get().userName
        this.avatar = SessionProvider.get().avatar
        this.colorFlag = SessionProvider.get().colorFlag
    })
    /**
     * The member list also starts with the current session user.
     */
    var member = arrayListOf(MemberBean().apply {
        this.id = SessionProvider.get().userId
        this.username = SessionProvider.get().userName
        this.avatar = SessionProvider.get().avatar
        this.colorFlag = SessionProvider.get().colorFlag
    })
}

/*
 * Drives the grouped list screen for editing an existing litigation project. There are eleven
 * fixed groups, 0 to 10, each with a header layout. Groups 1, 4 and 9 also get a footer, and
 * groups 1, 3, 4, 6, 7 and 9 get child rows whose count comes from lists inside projectInfo. Click
 * and focus handlers are wired once, when a holder is created, and they read or write the shared
 * projectInfo, the error flags and the customer lists at the moment they fire. The bind methods
 * repaint values from that same state. Public methods such as updateCategoryAndStage and
 * updateSelectRole let outside code push picker choices into projectInfo and then refresh group
 * 0's header.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.content.Context
import android.graphics.Typeface
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.IdentificationBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.lawcase.MyGroupAdapter
import com.sysator.cicada.lawcase.MyTeamTagAdapter
import com.sysator.cicada.lawcase.create.ScopeAndRoleActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.customer.choice.ChoiceCustomerActivity
import com.sysator.cicada.lawcase.create.project.customer.create.CreateOrEditCustomerActivity
import com.sysator.cicada.lawcase.create.project.customfields.CustomFieldsActivity
import com.sysator.cicada.lawcase.group.select.GroupActivity
import com.sysator.cicada.lawcase.team.TeamActivity
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.project.description.DescriptionActivity
import com.sysator.cicada.project.more.OppositePersonalFilter
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberActivity
import com.sysator.cicada.utils.InputFilterLast
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.LastInputEditText
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick

/**
 * projectInfo is edited in place: every save, add and delete below writes into this one instance,
 * so anyone holding the same object sees the edits.
 */
class EditLitigationAdapter(context: Context, val projectInfo: ProjectDetailBean) : GroupedRecyclerViewAdapter(context) {

    /**
     * Each isError* flag is passed with its label to getKeyString when the matching header or row
     * is drawn. Some click handlers reset their flag to false before opening a picker, but nothing
     * here ever sets a flag to true.
     */
    var isErrorProjectName: Boolean = false //项目名
    var isErrorSponsor: Boolean = false //主办人
    /**
     * The list the customer child rows display. It starts as a copy of projectInfo.customerInfos.
     * The delete handler in onBindChildViewHolder assumes it holds the entries of
     * choiceCustomerInfos first and those of newCustomerList after them, in the same order.
     */
    val allCustomerInfo = ArrayList<CustomerInfoDetailsBean>(projectInfo.customerInfos) //所有客户
    /**
     * Customers picked from existing records. It starts equal to the project's customers and is
     * handed to the customer chooser, so the chooser starts from the current selection.
     */
    val choiceCustomerInfos = ArrayList<CustomerInfoDetailsBean>(projectInfo.customerInfos) //选择的客户
    /**
     * Customers created during this edit. They start empty and are indexed after
     * choiceCustomerInfos inside allCustomerInfo.
     */
    val newCustomerList = ArrayList<CustomerInfoDetailsBean>()// 新建的客户
    var isErrorCustomerInfo = false //客户信息
    var isErrorTypeOrIdentity = false //审理阶段
    var isErrorRoleInfo = false //委托身份信息
    var isErrorTeamAffiliated = false //所属团队
    var isErrorOppositePersonal = false  //对方当事人
    /**
     * Stays null until set from outside. While it is null, the scope picker receives null data and
     * updateCategoryAndStage changes nothing after its -1 check.
     */
    var scopeList: ProjectCreateListBean? = null

    //分组标签
    val tagAdapter: MyGroupAdapter by lazy {
        // Built on first use with the project's groups. onBindHeaderViewHolder calls set again
        // with the current groups on every bind, so later edits to projectInfo.groups show up.
        MyGroupAdapter(mContext).apply {
            set(projectInfo.groups)
        }
    }

    //团队标签
    val tagTeamAdapter: MyTeamTagAdapter by lazy {
        // Built on first use with the project's orgInfo and, like tagAdapter, refreshed from
        // projectInfo on each bind of group 2.
        MyTeamTagAdapter(mContext).apply {
            set(projectInfo.orgInfo)
        }
    }

    /**
     * Child counts follow the live list sizes, so changing a list and calling notifyDataSetChanged
     * is enough to add or drop rows. For example, three entries in projectInfo.memberList give
     * group 7 three member cells. Groups 0, 2, 5, 8 and 10 have no children.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> allCustomerInfo.size //客户
            3 -> projectInfo.mainMemberList.size //主办人
            4 -> projectInfo.oppositeInfos.size //对方当事人
            6 -> projectInfo.sourceLawyers.size //案源律师
            7 -> projectInfo.memberList.size //成员
            9 -> projectInfo.customInfos.size //自定义字段
            else -> 0
        }
    }

    override fun getHeaderLayout(groupPosition: Int) = groupPosition

    override fun getFooterLayout(groupPosition: Int) = groupPosition

    override fun getChildLayout(groupPosition: Int) = groupPosition

    /**
     * Every group, including the bottom spacer group 10, draws a header.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    /**
     * Only the customer, opposing-party and custom-field groups have footers. Those footers hold
     * their add and delete buttons.
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return when (groupPosition) {
            1//客户
            , 4 // 对方当事人
            , 9 -> true // 自定义字段
            else -> false
        }
    }

    /**
     * The cast to GridLayoutManager requires the RecyclerView to be given a grid layout manager
     * before this adapter is attached; any other manager type throws here.
     */
    override fun onAttachedToRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        //成员项占一格，其余占满一行
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Member cells ask for 1 span and every other item asks for 5. Five member cells
            // therefore take the width that one other item asks for.
            override fun getSpanSize(position: Int): Int {
                return when (getItemViewType(position)) {
                    R.layout.item_project_perfect_member -> {
                        1
                    }
                    else -> 5
                }
            }
        }
    }

    /**
     * View types are the layout ids themselves. Groups 4 and 9 share the plain space header, so
     * neither gets its own setup in onViewHolderCreated. Any group outside 0 to 10 yields type 0.
     */
    override fun getHeaderViewType(groupPosition: Int) = when (groupPosition) {
        0 -> R.layout.create_project_header_item_1 //类型/审理阶段 & 案由
        1 -> R.layout.create_project_header_customer //选择客户
        2 -> R.layout.create_project_header_item_2 // 项目名称 & 案号 & 所属团队
        3 -> R.layout.create_project_header_item_3 //项目主办
        4 -> R.layout.create_project_header_item_space // 对方当事人
        5 -> R.layout.create_project_header_item_4 //优先级，分组标签， 项目权限, 项目事项
        6 -> R.layout.create_project_header_item_5 //案源律师
        7 -> R.layout.create_project_header_item_6 //成员
        8 -> R.layout.create_project_header_item_7 //项目描述
        9 -> R.layout.create_project_header_item_space // 自定义字段
        10 -> R.layout.create_project_bottom_item_space //底部留白
        else -> 0
    }

    /**
     * Groups without a footer return 0. hasFooter is what keeps those groups from drawing one.
     */
    override fun getFooterViewType(groupPosition: Int) = when (groupPosition) {
        1 -> R.layout.create_project_footer_add_customer // 添加客户
        4 -> R.layout.create_project_footer_other_party // 添加对方当事人
        9 -> R.layout.create_project_footer_add__custom_fields // 添加自定义字段
        else -> 0
    }

    /**
     * The type depends only on the group; childPosition is ignored. Groups 3, 6 and 7 share the
     * member cell, which is why onBindChildViewHolder splits them again by groupPosition.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int) = when (groupPosition) {
        1 -> R.layout.create_project_child_customer//客户选择
        3//项目主办人
        , 6//案源律师
        , 7 -> R.layout.item_project_perfect_member//项目成员
        9 -> R.layout.create_project_child_custom_fields // 自定义字段
        4 -> R.layout.create_project_child_other_party // 对方当事人
        else -> 0
    }

    /**
     * This fixed count must stay in step with the group numbers used in every when block above and
     * below.
     */
    override fun getGroupCount(): Int {
        return 11
    }

    /**
     * Runs once per new holder, keyed by layout id. Listeners attached here live as long as the
     * holder, so they must read projectInfo when they fire rather than capture values now.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {

            R.layout.create_project_header_item_1 -> { //case 0
                // The cause-of-action group is always forced visible on this screen.
                val groupAction = holder.containerView.findViewById<Group>(R.id.groupCauseAction)
                groupAction.visibility = View.VISIBLE

                //类型/审理阶段
                val txtTypeIdentity = holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey)
                txtTypeIdentity.text = getKeyString("类型/审理阶段*", isErrorTypeOrIdentity)
                // Clearing the error flag before leaving lets the label redraw without the error
                // state when changeHeader(0) rebinds this header. The picker gets the current
                // scope (null becomes ""), the scope list, and the current category and trial
                // stage, so it can open on the existing choice.
                singleClick(txtTypeIdentity) {
                    isErrorTypeOrIdentity = false
                    (mContext as BaseActivity).startActivityWithTransition(
                            ScopeAndRoleActivity.open(mContext, projectInfo.projectScope
                                    ?: "", scopeList?.data, projectInfo.projectCategory, projectInfo.trialStageId), 1)
                    changeHeader(0)

                }
                val txtTypeIdentityValue = holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityValue)
                // Initial text only; onBindHeaderViewHolder overwrites it with category name and
                // trial stage name on every bind.
                txtTypeIdentityValue.text = "${projectInfo.projectCategoryName}-${projectInfo.roleName}"
                // 委托身份
                val txtTypeRoleKey = holder.containerView.findViewById<TextView>(R.id.txtTypeRoleKey)
                singleClick(txtTypeRoleKey, EditLitigationAdapterRoleClick(txtTypeRoleKey, this))

                //案由
                val editCauseActionValue = holder.containerView.findViewById<EditText>(R.id.editCauseActionValue)
                editCauseActionValue.setText(projectInfo.summary)
                // The click handler and focus listener work together: the typed summary is
                // committed to projectInfo only when the field loses focus, trimmed of surrounding
                // whitespace.
                singleClick(editCauseActionValue, EditLitigationAdapterInputClick(editCauseActionValue))
                // Text that is still being typed is not in projectInfo until focus leaves. A save
                // taken while this field still has focus sees the old summary.
                editCauseActionValue.setOnFocusChangeListener { v: View, hasFocus: Boolean ->
                    if (!hasFocus) {
                        val text = (v as EditText).editableText.toString()
                        projectInfo.summary = text.trim()
                    }
                }
            }

            R.layout.create_project_header_item_2 -> { //case 2
                val txtProjectNameKey = holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey)
                txtProjectNameKey.text = getKeyString("项目名称*",isErrorProjectName)
                val editProjectNameValue = holder.containerView.findViewById<EditText>(R.id.editProjectNameValue)
                editProjectNameValue.setText(projectInfo.name)
                // Same pattern as the summary: the project name is written back only on focus
                // loss. changeGroup(2) then redraws group 2, so the name label can repaint with
                // the current isErrorProjectName.
                singleClick(editProjectNameValue, EditLitigationAdapterNameInputClick(editProjectNameValue, this))
                editProjectNameValue.setOnFocusChangeListener { v: View, hasFocus: Boolean ->
                    if (!hasFocus) {
                        val projectName = (v as EditText).editableText.toString()
                        projectInfo.name = projectName.trim()
                        changeGroup(2)
                    }
                }

                //项目编号
                val txtProjectNumberKey = holder.containerView.findViewById<TextView>(R.id.txtProjectNumberKey)
                // Opens the auto-number chooser with the project scope and law firm id, each
                // falling back to "" when null, plus the current caseNumberInfo. The shown number
                // is refreshed in onBindHeaderViewHolder.
                singleClick(txtProjectNumberKey) {
                    (mContext as BaseActivity).startActivityWithTransition(
                            ChoiceAutoNumberActivity.newInstance(mContext, projectInfo.projectScope
                                    ?: "", projectInfo.lawFirmId
                                    ?: "", projectInfo.caseNumberInfo), 21)
                }

                //所属团队
                val txtTeamAffiliatedKey = holder.containerView.findViewById<TextView>(R.id.txtTeamAffiliatedKey)
                txtTeamAffiliatedKey.text = getKeyString("所属团队*", isErrorTeamAffiliated)
                //项目团队
                val teamLayout = holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue)
                // The team tags come from tagTeamAdapter, which onBindHeaderViewHolder refills
                // from projectInfo.orgInfo.
                teamLayout.adapter = tagTeamAdapter
                holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue).setOrientation(2)
                val labelTeamAffiliate = holder.containerView.findViewById<LinearLayout>(R.id.layoutTeamAffiliate)
                // Each settings click in this adapter follows the same gate.
                // Permissions.hasWritePermission is checked with the project id (null becomes "")
                // and a permission key, here PRO_SETTING. Without permission, a toast appears only
                // if Permissions.shouldToast allows it, and the click ends without navigating.
                singleClick(labelTeamAffiliate) {
                    if (!Permissions.hasWritePermission(projectInfo.id ?: "", "PRO_SETTING")) {
                        if (Permissions.shouldToast(projectInfo.id ?: "")) ToastUtils.showToast("你没有操作权限")
                        return@singleClick
                    }
                    // Only after the permission check passes is the team error cleared and
                    // TeamActivity started for a result with request code 3, seeded with the
                    // current orgInfo.
                    isErrorTeamAffiliated = false
                    (mContext as BaseActivity).startActivityForResult(TeamActivity.newIntent(mContext, "", projectInfo.orgInfo), 3)
                }
            }

            R.layout.create_project_header_item_3 -> { //case 3
                //项目主办人
                val txtProjectSponsorshipKey = holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey)
                txtProjectSponsorshipKey.text = getKeyString("项目主办*", isErrorSponsor)

                    // The whole header row is the click target. The member picker is gated by the
                    // SET_ITEM_HOST_MEMBER key and receives the current mainMemberList, so it can
                    // start from the existing hosts.
                    singleClick(holder.itemView) {
                        if (!Permissions.hasWritePermission(projectInfo.id ?: "", "SET_ITEM_HOST_MEMBER")) {
                            if (Permissions.shouldToast(projectInfo.id ?: "")) ToastUtils.showToast("你没有操作权限")
                            return@singleClick
                        }
                        (mContext as BaseActivity).startActivityWithTransition(
                                ProjectMemberActivity.open(mContext, Params("", "", "设置主办", 1, false, projectInfo.mainMemberList, false)),
                                4)
                    }
                }
            //case 4 略过
            R.layout.create_project_header_item_4 -> { //case 5
                //分组标签
                val layoutTagValue = holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue)
                // Group tags are shown through tagAdapter. Tapping the grouping row opens
                // GroupActivity with the current groups after the PRO_SETTING check.
                layoutTagValue.adapter = tagAdapter
                holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue).setOrientation(2)
                val layoutProjectGrouping = holder.containerView.findViewById<LinearLayout>(R.id.clProjectGrouping)
                singleClick(layoutProjectGrouping) {
                    if (!Permissions.hasWritePermission(projectInfo.id ?: "", "PRO_SETTING")) {
                        if (Permissions.shouldToast(projectInfo.id ?: "")) ToastUtils.showToast("你没有操作权限")
                        return@singleClick
                    }
                    (mContext as BaseActivity).startActivityWithTransition(GroupActivity.newIntent(mContext, projectInfo.groups), 5)
                }

                //项目权限
                val txtProjectAuthorityValue = holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                // Only a visibleRange of exactly "2" shows project-member visibility; any other
                // value, including null, shows team-member visibility.
                txtProjectAuthorityValue.text = if ("2" == projectInfo.visibleRange) "项目成员可见" else "团队成员可见"
                val projectAuthority = holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityKey)
                // Changing visibility and the priority row further down are handled by separate
                // listener classes that receive the holder and this adapter, so they can update
                // the row and the adapter's state together.
                singleClick(projectAuthority, EditLitigationAdapterPermissionClick(holder, this))

                //项目事项
                val editProjectMatterValue = holder.containerView.findViewById<LastInputEditText>(R.id.editProjectMatterValue)
                // The watcher is added once per holder, at creation, so rebinding does not stack
                // more watchers on the same field.
                editProjectMatterValue.addTextChangedListener(EditLitigationAdapterMatterTextWatcher(holder, this))
                // Assigning filters replaces any filters the layout declared, leaving
                // InputFilterLast as the only one on this field.
                editProjectMatterValue.filters = arrayOf<InputFilter>(InputFilterLast())
                editProjectMatterValue.onFocusChangeListener = EditLitigationAdapterAmountFocusListener(editProjectMatterValue)
                // Uses setOnClickListener directly rather than singleClick, so repeated taps each
                // reach ZeroAmountClearListener.
                editProjectMatterValue.setOnClickListener(ZeroAmountClearListener)

                //优先级
                val layoutPriorityValue = holder.containerView.findViewById<LinearLayout>(R.id.layoutPriorityValue)
                layoutPriorityValue.setOnClickListener(EditLitigationAdapterPriorityClick(holder, this))

            } //case 5end

        //case 6
            R.layout.create_project_header_item_5 -> { //case 6 案源律师
                // Source-lawyer picker: same permission key as the host picker, with the current
                // sourceLawyers list as the starting selection.
                singleClick(holder.itemView) {
                    if (!Permissions.hasWritePermission(projectInfo.id ?: "", "SET_ITEM_HOST_MEMBER")) {
                        if (Permissions.shouldToast(projectInfo.id ?: "")) ToastUtils.showToast("你没有操作权限")
                        return@singleClick
                    }
                    (mContext as BaseActivity).startActivityWithTransition(
                            ProjectMemberActivity.open(mContext, Params("", "", "设置案源律师", 7, false, projectInfo.sourceLawyers, false, false, false, false)),
                            6)
                }
            } //case 6 end
        //case 7
            R.layout.create_project_header_item_6 -> { //case 7 成员
                // Member picker: same gate, seeded with projectInfo.memberList.
                singleClick(holder.itemView) {
                    if (!Permissions.hasWritePermission(projectInfo.id ?: "", "SET_ITEM_HOST_MEMBER")) {
                        if (Permissions.shouldToast(projectInfo.id ?: "")) ToastUtils.showToast("你没有操作权限")
                        return@singleClick
                    }
                    (mContext as BaseActivity).startActivityWithTransition(
                            ProjectMemberActivity.open(mContext, Params("", "", "设置成员", 2, false, projectInfo.memberList, false)),
                            7)
                }
            } //case 7 end
        //case 8
            R.layout.create_project_header_item_7 -> { // 项目描述
                val txtProjectDescriptionKey = holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionKey)
                // The description editor opens with the current text, "" when null, and only after
                // the PRO_SETTING check passes.
                singleClick(txtProjectDescriptionKey) {
                    if (!Permissions.hasWritePermission(projectInfo.id ?: "", "PRO_SETTING")) {
                        if (Permissions.shouldToast(projectInfo.id ?: "")) ToastUtils.showToast("你没有操作权限")
                        return@singleClick
                    }
                    (mContext as BaseActivity).startActivityWithTransition(DescriptionActivity.open(mContext, projectInfo.description
                            ?: ""), 8)
                }
            } // 项目描述 end
        //case 1
            R.layout.create_project_header_customer -> { //case 1 客户
                val txtCustomerTitle = holder.containerView.findViewById<TextView>(R.id.txtCustomerTitle)
                // The title is hidden again on bind whenever at least one customer row exists; see
                // onBindHeaderViewHolder.
                txtCustomerTitle.text = getKeyString("客户信息*",isErrorCustomerInfo)
            }  //case 1 end

            R.layout.create_project_child_customer -> { //客户子项
                val iftCustomerDelete = holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerDelete)
                // Clearing the text before setIcon leaves the icon as the only content of the
                // delete button. The same is done for the other icon-only buttons below.
                iftCustomerDelete.text = ""
                iftCustomerDelete.setIcon(Typeface.NORMAL, 11, R.string.icon_delete)
                val textCustomerNameTitle = holder.containerView.findViewById<TextView>(R.id.textCustomerNameTitle)
                // The label on each customer card is always drawn without the error state; only
                // the group title reflects isErrorCustomerInfo.
                textCustomerNameTitle.text = getKeyString("客户信息*",false)

            } //客户子项 end
        //case 9
            R.layout.create_project_footer_add__custom_fields -> { //case 9 自定义字段
                val iftAddCustomFields = holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomFields)
                iftAddCustomFields.text = "  ${mContext.getString(R.string.project_add_custom_fields)}"
                iftAddCustomFields.setIcon(Typeface.NORMAL, 14, R.string.icon_add)
                singleClick(iftAddCustomFields) {
                    (mContext as BaseActivity).startActivityWithTransition(CustomFieldsActivity.newInstance(mContext, false), 9)
                    notifyDataSetChanged()
                }
                val iftDeleteCustomFields = holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteCustomFields)
                iftDeleteCustomFields.text = ""
                iftDeleteCustomFields.setIcon(Typeface.NORMAL, 14, R.string.icon_delete)
                // Removes the last custom field, never a chosen one. The button is hidden by
                // onBindFooterViewHolder when the list is empty, so removeAt(size - 1) is not
                // reached with size 0 through this UI.
                singleClick(iftDeleteCustomFields) {
                    val i = projectInfo.customInfos.size - 1
                    projectInfo.customInfos.removeAt(i)
                    removeChild(8, i)
                    notifyDataSetChanged()
                }
            }  //case 9 end

            R.layout.create_project_footer_add_customer -> { //case 1 更多子项，添加客户
                val iftAddCustomers = holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomers)
                iftAddCustomers.text = "   添加新客户"
                iftAddCustomers.setIcon(Typeface.NORMAL, 14, R.string.icon_add)
                iftAddCustomers.background = ShadowDrawableHelper.allRadiusDrawable(mContext, iftAddCustomers.background)
                // The two customer buttons lead to different flows: creating a new customer (17)
                // or choosing existing ones (19). The chooser receives choiceCustomerInfos, not
                // allCustomerInfo, so newly created customers are not part of its starting
                // selection.
                singleClick(iftAddCustomers) {
                    (mContext as BaseActivity).startActivityWithTransition(CreateOrEditCustomerActivity.newIntent(mContext, true), 17)
                }
                val iftChoiceCustomers = holder.containerView.findViewById<IconFontTextView>(R.id.iftChoiceCustomers)
                iftChoiceCustomers.text = "   选择已有客户"
                iftChoiceCustomers.setIcon(Typeface.NORMAL, 14, R.string.icon_link_options)
                iftChoiceCustomers.background = ShadowDrawableHelper.allRadiusDrawable(mContext, iftChoiceCustomers.background)
                singleClick(iftChoiceCustomers) {
                    (mContext as BaseActivity).startActivityWithTransition(ChoiceCustomerActivity.newIntent(mContext, choiceCustomerInfos), 19)
                }
            }  //case 1 end
        //case 4
        //对方当事人
            R.layout.create_project_footer_other_party -> { //case 4
                val iftAddOtherParty = holder.containerView.findViewById<IconFontTextView>(R.id.iftAddOtherParty)
                iftAddOtherParty.text = "  ${mContext.getString(R.string.project_add_other_party)}"
                iftAddOtherParty.setIcon(Typeface.NORMAL, 14, R.string.icon_add)
                singleClick(iftAddOtherParty) {
                    // A new opposing party starts as an empty string. With isErrorOppositePersonal
                    // set, that empty entry is exactly what gets the error label in
                    // onBindChildViewHolder.
                    projectInfo.oppositeInfos.add("")
                    notifyDataSetChanged()
                }

                val iftDeleteOtherParty = holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteOtherParty)
                iftDeleteOtherParty.text = ""
                iftDeleteOtherParty.setIcon(Typeface.NORMAL, 14, R.string.icon_delete)
                singleClick(iftDeleteOtherParty) {
                    // Drops the last opposing party. The button is hidden when one or fewer
                    // remain, so the UI keeps at least one entry once one exists.
                    val i = projectInfo.oppositeInfos.size - 1
                    projectInfo.oppositeInfos.removeAt(i)
                    removeChild(3, i)
                    notifyDataSetChanged()
                }
            }  //case 4 end
        }
    }


    /**
     * Repaints headers from current state on every bind. Listeners were attached in
     * onViewHolderCreated, so here only text, tags and visibility change.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getHeaderViewType(groupPosition)) {
            R.layout.create_project_header_item_1 -> {
                //类型/审理阶段
                val txtTypeIdentity = holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey)
                txtTypeIdentity.text = getKeyString("类型/审理阶段*", isErrorTypeOrIdentity)
                val txtTypeIdentityValue = holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityValue)
                // Shows category and trial stage, for example "民事-一审". updateCategoryAndStage
                // writes both names before refreshing this header.
                txtTypeIdentityValue.text = "${projectInfo.projectCategoryName}-${projectInfo.trialStageName}"
                holder.containerView.findViewById<EditText>(R.id.editCauseActionValue).setText(projectInfo.summary)

                //委托身份信息修改
                val txtTypeRoleKey = holder.containerView.findViewById<TextView>(R.id.txtTypeRoleKey)
                txtTypeRoleKey.text = getKeyString("委托身份*", isErrorRoleInfo)
                val txtTypeRoleValue = holder.containerView.findViewById<TextView>(R.id.txtTypeRoleValue)
                txtTypeRoleValue.text = projectInfo.roleName
            } // case0
            R.layout.create_project_header_item_2 -> {
                //项目名称
                val txtProjectNameKey = holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey)
                txtProjectNameKey.text = getKeyString("项目名称*", isErrorProjectName)
                val editProjectNameValue = holder.containerView.findViewById<EditText>(R.id.editProjectNameValue)
                editProjectNameValue.setText(projectInfo.name)

                //项目编号
                val textProjectNumberKey = holder.containerView.findViewById<TextView>(R.id.txtProjectNumberValue)
                // A null caseNumberInfo or an empty content both show "无"; otherwise the content
                // string is shown as is.
                textProjectNumberKey.text = "${projectInfo.caseNumberInfo?.content.let { if (it.isNullOrEmpty()) "无" else it }}"

                //所属团队
                val txtTeamAffiliatedKey = holder.containerView.findViewById<TextView>(R.id.txtTeamAffiliatedKey)
                txtTeamAffiliatedKey.text = getKeyString("所属团队*", isErrorTeamAffiliated)
                //项目团队
                val teamLayout = holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue)
                // The adapter is refilled before being reassigned, so a changed orgInfo appears
                // even though the same tagTeamAdapter instance is reused.
                tagTeamAdapter.set(projectInfo.orgInfo)
                teamLayout.adapter = tagTeamAdapter
                holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue).setOrientation(2)
            } // case 2
            R.layout.create_project_header_item_3 -> {
                //项目主办人
                val txtProjectSponsorshipKey = holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey)
                txtProjectSponsorshipKey.text = getKeyString("项目主办*", isErrorSponsor)
            }// case 3
            R.layout.create_project_header_item_4 -> { //case 5
                //分组标签
                val layoutTagValue = holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue)
                tagAdapter.set(projectInfo.groups)
                layoutTagValue.adapter = tagAdapter
                holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue).setOrientation(2)

                //优先级
                val txtPriorityValue = holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
                // The priority is compared as text. 0 shows 普通 in dark gray, 1 shows 紧急 in the
                // warning color, and any other value shows 非常紧急 in the error color; for example, 2
                // or a null priority (rendered "null") fall into the last case.
                txtPriorityValue.text = when (projectInfo.priority.toString()) {
                    "0" -> {//普通
                        txtPriorityValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorDarkGray))
                        "普通"
                    }
                    "1" -> {//紧急
                        txtPriorityValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorWarning))
                        "紧急"
                    }
                    else -> {
                        txtPriorityValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorError))
                        "非常紧急"
                    }
                }

                //项目权限
                val txtProjectAuthorityValue = holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue)
                txtProjectAuthorityValue.text = if ("2" == projectInfo.visibleRange) "项目成员可见" else "团队成员可见"

                //项目事项
                val editProjectMatterValue = holder.containerView.findViewById<LastInputEditText>(R.id.editProjectMatterValue)
                // setText runs through the watcher added at creation, so that watcher also sees
                // this programmatic text.
                editProjectMatterValue.setText(projectInfo.subjectMatter)

            } //case 5end
            R.layout.create_project_header_item_7 -> { // 项目描述
                val txtProjectDescriptionValue = holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionValue)
                txtProjectDescriptionValue.text = projectInfo.description
            } // 项目描述 end
            R.layout.create_project_header_customer//选择客户
            -> {
                val txtCustomerTitle = holder.containerView.findViewById<TextView>(R.id.txtCustomerTitle)
                txtCustomerTitle.text = getKeyString("客户信息*", isErrorCustomerInfo)
                // The title is visible only while the customer group is empty. For example, with
                // zero customers it shows with its required mark, and with one or more it is GONE.
                txtCustomerTitle.visibility = if (getChildrenCount(1) != 0) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getFooterViewType(groupPosition)) {
            R.layout.create_project_footer_other_party // 对方当事人
            -> {
                val iftDeleteOtherParty = holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteOtherParty)
                // With zero or one opposing party the delete button is hidden, which keeps at
                // least one row on screen once one exists.
                iftDeleteOtherParty.visibility = if (projectInfo.oppositeInfos.size <= 1) View.GONE else View.VISIBLE
            } //对方当事人
            R.layout.create_project_footer_add__custom_fields// 自定义字段
            -> {
                val iftDeleteCustomFields = holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteCustomFields)
                // Custom fields may go down to zero, so the delete button is hidden only when the
                // list is empty.
                iftDeleteCustomFields.visibility = if (projectInfo.customInfos.size <= 0) View.GONE else View.VISIBLE
            }//自定义字段
        }
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (getChildViewType(groupPosition, childPosition)) {
            // The three member groups share one cell layout; groupPosition chooses which list in
            // projectInfo feeds the avatar and username.
            R.layout.item_project_perfect_member -> {
                when (groupPosition) {
                    //项目主办人
                    3 -> {
                        val perfectMemberBean = projectInfo.mainMemberList.get(childPosition)
                        val iftAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                        iftAvatar.loadAvatar(perfectMemberBean)
                        val txtUsername = holder.containerView.findViewById<TextView>(R.id.txtUsername)
                            txtUsername.text = perfectMemberBean.username
                    }
                    //案源律师
                    6 -> {
                        val perfectMemberBean = projectInfo.sourceLawyers.get(childPosition)
                        val iftAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                        iftAvatar.loadAvatar(perfectMemberBean)
                        val txtUsername = holder.containerView.findViewById<TextView>(R.id.txtUsername)
                        txtUsername.text = perfectMemberBean.username
                    }
                    //成员
                    7 -> {
                        val perfectMemberBean = projectInfo.memberList.get(childPosition)
                        val iftAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                        iftAvatar.loadAvatar(perfectMemberBean)
                        val txtUsername = holder.containerView.findViewById<TextView>(R.id.txtUsername)
                        txtUsername.text = perfectMemberBean.username
                    }
                }

            }
            R.layout.create_project_child_customer -> { //客户选择
                // Each customer is expected to have at least one entry in contactInfos; only the
                // first contact's name and phone are shown.
                val customerInfoDetailsBean = allCustomerInfo[childPosition]
                val bean = customerInfoDetailsBean.contactInfos[0]
                val txtCustomerNameValue = holder.containerView.findViewById<TextView>(R.id.txtCustomerNameValue)
                txtCustomerNameValue.text = customerInfoDetailsBean.name
                val txtContactsValue = holder.containerView.findViewById<TextView>(R.id.txtContactsValue)
                txtContactsValue.text = bean.contactName
                val txtContactInformationValue = holder.containerView.findViewById<TextView>(R.id.txtContactInformationValue)
                txtContactInformationValue.text = bean.contactPhone

                //客户姓名
                val txtCustomerNameKey = holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey)
                // The click handler gets the bean and its position so the customer can be edited
                // in place.
                singleClick(txtCustomerNameKey, EditLitigationAdapterChildClick(customerInfoDetailsBean, this, childPosition))
                val iftCustomerDelete = holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerDelete)
                singleClick(iftCustomerDelete) {
                    // The delete handler maps a display index to its source list. With two chosen
                    // and one new customer, childPosition 2 is not below 2, so newCustomerList[2 -
                    // 2] = newCustomerList[0] is removed, then allCustomerInfo[2]. childPosition
                    // is captured at bind time, which is why the full notifyDataSetChanged rebinds
                    // every row with fresh positions.
                    if (childPosition < choiceCustomerInfos.size) {
                        choiceCustomerInfos.removeAt(childPosition)
                    } else {
                        newCustomerList.removeAt(childPosition - choiceCustomerInfos.size)
                    }
                    allCustomerInfo.removeAt(childPosition)
                    notifyDataSetChanged()
                }
            } //客户选择 end
            R.layout.create_project_child_custom_fields -> { //自定义字段区
                val customInfosBean = projectInfo.customInfos.get(childPosition)
                val txtCustomFieldsName = holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsKey)
                txtCustomFieldsName.text = customInfosBean.name
                val txtCustomFieldsContent = holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsValue)
                txtCustomFieldsContent.text = customInfosBean.content
                // The whole row is clickable and passes the field and its index, so the edit can
                // be written back to the same slot in customInfos.
                singleClick(holder.itemView, EditLitigationAdapterFieldClick(customInfosBean, this, childPosition))
            } //自定义字段区 end
            R.layout.create_project_child_other_party -> { //对方当事人
                val txtOtherPartyKey = holder.containerView.findViewById<TextView>(R.id.txtOtherPartyKey)
                // The error mark appears only on rows whose own entry is null or empty, and only
                // while isErrorOppositePersonal is set; rows with text stay normal.
                txtOtherPartyKey.setText( getKeyString("对方当事人*", isErrorOppositePersonal && (projectInfo.oppositeInfos[childPosition].isNullOrEmpty())))
                val editOtherPartyValue = holder.containerView.findViewById<EditText>(R.id.editOtherPartyValue)
                editOtherPartyValue.setText(projectInfo.oppositeInfos[childPosition])
                singleClick(editOtherPartyValue, EditLitigationAdapterChildInputClick(editOtherPartyValue))

                // A new focus listener replaces the old one on each bind, so the captured
                // childPosition always matches the row now shown. The trimmed text is stored only
                // when focus leaves.
                editOtherPartyValue.setOnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        projectInfo.oppositeInfos[childPosition] = (v as EditText).editableText.toString().trim()
                    }
                }
                // Input is limited by OppositePersonalFilter and a hard cap of 50 characters.
                editOtherPartyValue.filters = arrayOf<InputFilter>(OppositePersonalFilter(), InputFilter.LengthFilter(50))
            } //对方当事人 end

        }
    }


    /**
     * 更新委托身份
     */
    fun updateSelectRole(roleIndex: Int, identificationBean: IdentificationBean) {
        // roleIndex is not used; only the bean's name and id are stored before group 0's header is
        // refreshed.
        projectInfo.roleName = identificationBean.name
        projectInfo.roleId = identificationBean.id
        changeHeader(0)
    }

    /**
     * 更新类型，阶段选择
     */
    fun updateCategoryAndStage(categoryPosition: Int, stagePosition: Int) {
        // -1 in either position means no selection was made; the user is told to pick both and
        // nothing in projectInfo changes.
        if (categoryPosition == -1 || stagePosition == -1) { //未选择
            ToastUtils.showToast("请选择类型及审理阶段")
            return
        }
        scopeList?.let {
            // The scope entry is looked up by the project's current projectScope. The category is
            // then picked by categoryPosition and the stage inside it by stagePosition. For
            // example, positions 1 and 0 select identificationBeen[1].trailStageLIst[0].
            val projectCreateBean = ProjectCreateUtil.findProjectCreateBean(projectInfo.projectScope, it)
            val identificationBean = projectCreateBean?.identificationBeen?.get(categoryPosition)
            projectInfo.projectCategory = identificationBean?.id
            val trialProcessBean = identificationBean?.trailStageLIst?.get(stagePosition)
            projectInfo.trialStageId = trialProcessBean?.id
            projectInfo.projectCategoryName = identificationBean?.name
            projectInfo.trialStageName = trialProcessBean?.name
            changeHeader(0)
            // Choosing a new stage resets the role to that stage's first source role. If that role
            // is null, the previous role is kept.
            val roleBean = trialProcessBean?.sourceRoleList?.get(0)
            if (roleBean != null) {
                updateSelectRole(0, roleBean)
            }
        }
    }


}

/*
 * Drives a ten-group RecyclerView form that shows and edits the fields of a project held in the
 * ProjectDetailBean passed in, writing some edits straight back into that bean. Each group index
 * has a fixed header layout. Groups 1, 3, 5, 6 and 8 also list children: customers, host members,
 * case-source lawyers, members and custom fields. Groups 1 and 8 add footers with add buttons.
 * Click listeners are wired once in onViewHolderCreated and mostly launch picker screens through
 * the hosting BaseActivity, each with its own numeric code. The onBind methods redraw values from
 * projectInfo and the public error flags each time a group is refreshed.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.permission.Permissions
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
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberActivity
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.singleClick
import com.sysator.cicada.getKeyString

/**
 * Holds projectInfo by reference, so the name, category and custom-field removals made here change
 * the caller's ProjectDetailBean directly; customer removals only touch this adapter's own lists.
 */
class EditSpecialAdapter constructor(
    context: Context,
    val projectInfo: ProjectDetailBean
) : GroupedRecyclerViewAdapter(context) {

    /**
     * The error flags are read when the matching header label is built with getKeyString, so
     * setting one and refreshing that group redraws its label; only the type and team flags are
     * reset here, when their rows are tapped.
     */
    var isErrorProjectName = false

    var isErrorCustomerInfo = false

    var isErrorTypeOrIdentity = false

    var isErrorTeamAffiliated = false

    var isErrorSponsor = false

    /**
     * Stays null until assigned from outside; while it is null, updateCategoryAndStage changes
     * nothing and ScopeAndRoleActivity receives null data.
     */
    var scopeList: ProjectCreateListBean? = null

    /**
     * Copy of the project's customers that group 1 displays; its order must stay chosen customers
     * first, then newCustomerList, because the delete handler maps positions by that layout.
     */
    val allCustomerInfo = ArrayList(projectInfo.customerInfos)

    /**
     * Separate copy that tracks only customers picked from existing ones; it is handed to
     * ChoiceCustomerActivity as the current selection.
     */
    val choiceCustomerInfos = ArrayList(projectInfo.customerInfos)

    /**
     * Customers created during this edit; starts empty and must mirror the tail of
     * allCustomerInfo.
     */
    val newCustomerList = ArrayList<CustomerInfoDetailsBean>()

    /**
     * Built on first use with the project's groups; onBindHeaderViewHolder sets the groups again
     * on every bind, so changes to projectInfo.groups show after a refresh.
     */
    val tagAdapter by lazy {
        MyGroupAdapter(mContext).apply {
            set(projectInfo.groups)
        }
    }

    /**
     * Same lazy pattern for the team tags, refilled from orgInfo on every bind of group 2's
     * header.
     */
    val tagTeamAdapter by lazy { MyTeamTagAdapter(mContext).apply { set(projectInfo.orgInfo) } }

    /**
     * Looks up the category at categoryPosition in the scope's identificationBeen list and stores
     * its id and name on projectInfo. A negative position means nothing was chosen and only shows
     * a toast. Example: position 2 picks the third entry, whose name then appears in group 0's
     * header after changeHeader(0).
     */
    fun updateCategoryAndStage(categoryPosition: Int) {
        if (categoryPosition < 0) {
            ToastUtils.showToast("请选择业务类型")
            return
        }
        // Without scope data nothing is changed, not even the header.
        scopeList?.let { scope ->
            val projectBean = ProjectCreateUtil.findProjectCreateBean(projectInfo.projectScope, scope)
            val list = projectBean?.identificationBeen
            val category = list?.get(categoryPosition)
            // If the scope bean or its list is missing, category is null and both fields are set
            // to null.
            projectInfo.projectCategory = category?.id
            projectInfo.projectCategoryName = category?.name
            changeHeader(0)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The RecyclerView must use a GridLayoutManager; any other manager makes this cast throw.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        // Member avatars take one of five columns; every other item spans the whole row
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Example: an avatar row in group 3 gets span 1, so five avatars share a line, while
            // headers, footers, customer rows and custom-field rows get 5 and fill the line.
            override fun getSpanSize(position: Int): Int {
                val itemView = getItemViewType(position)
                return if (itemView != R.layout.item_project_perfect_member) {
                    5
                } else {
                    1
                }
            }
        }
    }

    /**
     * Counts follow the live lists, so adding to or removing from them changes what the next
     * refresh shows; all other groups are header or footer only.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> allCustomerInfo.size
            3 -> projectInfo.mainMemberList.size
            5 -> projectInfo.sourceLawyers.size
            6 -> projectInfo.memberList.size
            8 -> projectInfo.customInfos.size
            else -> 0
        }
    }

    /**
     * Runs once for each new holder and sets fixed texts, icons and click listeners; the onBind
     * methods below refill the values that change.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.create_project_child_customer -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerDelete).apply {
                    text = ""
                    setIcon(0, 11, R.string.icon_delete)
                }
                holder.containerView.findViewById<TextView>(R.id.textCustomerNameTitle).apply {
                    // Each customer row carries its own title, built with the error flag fixed to
                    // false, unlike the group header, which uses isErrorCustomerInfo.
                    text = getKeyString("客户信息*", false)
                }
            }
            R.layout.create_project_footer_add_customer -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomers).apply {
                    text = "   增加新客户"
                    setIcon(0, 14, R.string.icon_add)
                    background = ShadowDrawableHelper.allRadiusDrawable(mContext, background)
                    // Opens the create-customer screen with code 17; the mContext casts throughout
                    // require the adapter to be built with a BaseActivity.
                    singleClick {
                        val baseActivity = (mContext as BaseActivity)
                        val intent = CreateOrEditCustomerActivity.newIntent(mContext, true)
                        baseActivity.startActivityWithTransition(intent, 17)
                    }
                }
                holder.containerView.findViewById<IconFontTextView>(R.id.iftChoiceCustomers).apply {
                    text = "   选择已有客户"
                    setIcon(0, 14, R.string.icon_link_options)
                    background = ShadowDrawableHelper.allRadiusDrawable(mContext, background)
                    // Passes the current choiceCustomerInfos as the existing selection, with code
                    // 19.
                    singleClick {
                        val baseActivity = (mContext as BaseActivity)
                        val intent =
                            ChoiceCustomerActivity.newIntent(mContext, choiceCustomerInfos)
                        baseActivity.startActivityWithTransition(intent, 19)
                    }
                }
            }
            R.layout.create_project_header_customer -> {
                holder.containerView.findViewById<TextView>(R.id.txtCustomerTitle).apply {
                    text = getKeyString("客户信息*", isErrorCustomerInfo)
                }
            }
            R.layout.create_project_header_item_1 -> {
                // Both groups are hidden, leaving only the business-type row in this header.
                holder.containerView.findViewById<Group>(R.id.groupCauseAction).visibility =
                    View.GONE
                holder.containerView.findViewById<Group>(R.id.groupTypeRole).visibility = View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
                    text =
                        getKeyString("业务类型*", isErrorTypeOrIdentity)
                    // Unlike the team, grouping and member rows, this row has no permission check.
                    // Tapping clears the type error and opens ScopeAndRoleActivity with code 1,
                    // passing an empty scope string when projectScope is null.
                    singleClick {
                        isErrorTypeOrIdentity = false
                        val baseActivity = mContext as BaseActivity
                        val intent = ScopeAndRoleActivity.open(
                            mContext,
                            projectInfo.projectScope ?: "",
                            scopeList?.data,
                            projectInfo.projectCategory,
                            projectInfo.roleId
                        )
                        baseActivity.startActivityWithTransition(intent, 1)
                        // Refreshes group 0 so its label is rebuilt without the error flag that
                        // was just cleared.
                        changeHeader(0)
                    }
                }
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityValue).apply {
                    text = projectInfo.projectCategoryName
                }
            }
            R.layout.create_project_header_item_2 -> {
                holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey).apply {
                    text = getKeyString("项目名称*", isErrorProjectName)
                }
                holder.containerView.findViewById<EditText>(R.id.editProjectNameValue).apply {
                    setText(projectInfo.name)
                    singleClick(ProjectNameClick(this, this@EditSpecialAdapter))
                    // The name is trimmed and written to projectInfo only when the field loses
                    // focus, and then group 2 is refreshed; text still being typed is not yet in
                    // projectInfo. Example: "  Case A " is stored as "Case A".
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val editText = v as EditText
                            projectInfo.name = editText.editableText.toString().trim()
                            changeGroup(2)
                        }
                    }
                }
                holder.containerView.findViewById<TextView>(R.id.txtProjectNumberKey).apply {
                    // Tapping the number label opens the auto-number chooser with code 21; a null
                    // scope or law-firm id is passed as an empty string.
                    singleClick {
                        val baseActivity = mContext as BaseActivity
                        val intent = ChoiceAutoNumberActivity.newInstance(
                            mContext,
                            projectInfo.projectScope ?: "",
                            projectInfo.lawFirmId ?: "",
                            projectInfo.caseNumberInfo
                        )
                        baseActivity.startActivityWithTransition(intent, 21)
                    }
                }
                holder.containerView.findViewById<TextView>(R.id.txtTeamAffiliatedKey).apply {
                    text = getKeyString("所属团队*", isErrorTeamAffiliated)
                }
                holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue).apply {
                    adapter = tagTeamAdapter
                    orientation = 2
                }
                // Needs PRO_SETTING write permission on this project. Otherwise a toast appears
                // only when Permissions.shouldToast allows it, so some denials give no feedback at
                // all.
                holder.containerView.findViewById<LinearLayout>(R.id.layoutTeamAffiliate).singleClick {
                    if (Permissions.hasWritePermission(projectInfo.id ?: "", "PRO_SETTING")) {
                        isErrorTeamAffiliated = false
                        val baseActivity = mContext as BaseActivity
                        val intent = TeamActivity.newIntent(mContext, "", projectInfo.orgInfo)
                        // This row uses the platform startActivityForResult with code 3, not
                        // startActivityWithTransition like the other rows.
                        baseActivity.startActivityForResult(intent, 3)
                    } else if (Permissions.shouldToast(projectInfo.id ?: "")) {
                        ToastUtils.showToast("你没有操作权限")
                    }
                }
            }
            R.layout.create_project_header_item_3 -> {
                holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey).apply {
                    text = getKeyString("项目主办*", isErrorSponsor)
                }
                // The whole header row is the tap target. SET_ITEM_HOST_MEMBER permission gates
                // the member picker, which opens with type 1, the current hosts and code 4.
                holder.itemView.singleClick {
                    if (Permissions.hasWritePermission(projectInfo.id ?: "", "SET_ITEM_HOST_MEMBER")) {
                        val baseActivity = mContext as BaseActivity
                        val intent =
                            ProjectMemberActivity.open(
                                mContext,
                                Params(
                                    title = "设置主办",
                                    type = 1,
                                    selectedMember = projectInfo.mainMemberList
                                )
                            )
                        baseActivity.startActivityWithTransition(intent, 4)
                    } else {
                        if (Permissions.shouldToast(projectInfo.id ?: "")) {
                            ToastUtils.showToast("你没有操作权限")
                        }
                    }
                }
            }
            R.layout.create_project_header_item_4 -> {
                // The matter row is hidden; this header keeps grouping, visibility and priority.
                holder.containerView.findViewById<Group>(R.id.groupMatter).visibility = View.GONE
                holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue).apply {
                    adapter = tagAdapter
                    orientation = 2
                }

                // PRO_SETTING permission gates the grouping picker, which opens with the current
                // groups and code 5.
                holder.containerView.findViewById<LinearLayout>(R.id.clProjectGrouping).singleClick {
                    if (Permissions.hasWritePermission(projectInfo.id ?: "", "PRO_SETTING")) {
                        val baseActivity = mContext as BaseActivity
                        val intent = GroupActivity.newIntent(mContext, projectInfo.groups)
                        baseActivity.startActivityWithTransition(intent, 5)
                    } else if (Permissions.shouldToast(projectInfo.id ?: "")) {
                        ToastUtils.showToast("你没有操作权限")
                    }
                }
                holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).apply {
                    // visibleRange "2" shows project-member visibility; any other value, null
                    // included, shows team-member visibility.
                    text = if ("2" == projectInfo.visibleRange) {
                        "项目成员可见"
                    } else {
                        "团队成员可见"
                    }
                }
                // Visibility and priority clicks go to helper listeners that receive the holder
                // and this adapter; the priority row uses a plain setOnClickListener instead of
                // singleClick.
                holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityKey)
                    .singleClick(ProjectScopeClick(holder, this))
                holder.containerView.findViewById<LinearLayout>(R.id.layoutPriorityValue)
                    .setOnClickListener(PriorityClick(holder, this@EditSpecialAdapter))
            }
            R.layout.create_project_header_item_5 -> {
                // Same permission as the host row, but the picker gets type 7, the case-source
                // lawyers and code 6.
                holder.itemView.singleClick {
                    if (Permissions.hasWritePermission(projectInfo.id ?: "", "SET_ITEM_HOST_MEMBER")) {
                        val baseActivity = mContext as BaseActivity
                        val intent =
                            ProjectMemberActivity.open(
                                mContext,
                                Params(
                                    title = "设置案源律师",
                                    type = 7,
                                    selectedMember = projectInfo.sourceLawyers
                                )
                            )
                        baseActivity.startActivityWithTransition(intent, 6)
                    } else {
                        if (Permissions.shouldToast(projectInfo.id ?: "")) {
                            ToastUtils.showToast("你没有操作权限")
                        }
                    }
                }
            }
            R.layout.create_project_header_item_6 -> {
                // Same permission again; the picker gets type 2, the member list and code 7.
                holder.itemView.singleClick {
                    if (Permissions.hasWritePermission(projectInfo.id ?: "", "SET_ITEM_HOST_MEMBER")) {
                        val baseActivity = mContext as BaseActivity
                        val intent = ProjectMemberActivity.open(
                            mContext,
                            Params(
                                title = "设置成员",
                                type = 2,
                                selectedMember = projectInfo.memberList
                            )
                        )
                        baseActivity.startActivityWithTransition(intent, 7)
                    } else {
                        if (Permissions.shouldToast(projectInfo.id ?: "")) {
                            ToastUtils.showToast("你没有操作权限")
                        }
                    }
                }
            }
            R.layout.create_project_header_item_7 -> {
                holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionKey)
                    .singleClick {
                        // Behind PRO_SETTING permission, the description editor opens with the
                        // current text, or an empty string when there is none, and code 8.
                        if (Permissions.hasWritePermission(projectInfo.id ?: "", "PRO_SETTING")) {
                            val baseActivity = mContext as BaseActivity
                            val intent = DescriptionActivity.open(
                                mContext,
                                projectInfo.description ?: ""
                            )
                            baseActivity.startActivityWithTransition(intent, 8)
                        } else if (Permissions.shouldToast(projectInfo.id ?: "")) {
                            ToastUtils.showToast("你没有操作权限")
                        }
                    }
            }
            R.layout.create_project_footer_add__custom_fields -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomFields).apply {
                    text = "  ${mContext.getString(R.string.project_add_custom_fields)}"
                    setIcon(0, 14, R.string.icon_add)
                    // Opens the custom-field editor with code 9, then redraws every row at once.
                    singleClick {
                        val baseActivity = mContext as BaseActivity
                        val intent = CustomFieldsActivity.newInstance(mContext, false)
                        baseActivity.startActivityWithTransition(intent, 9)
                        notifyDataSetChanged()
                    }
                }

                holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteCustomFields)
                    .apply {
                        text = ""
                        setIcon(0, 14, R.string.icon_delete)
                        singleClick {
                            // Removes the last custom field from projectInfo and from group 8. The
                            // button is shown only while customInfos is non-empty (see
                            // onBindFooterViewHolder), so last is at least 0 here; for example,
                            // three fields give last = 2.
                            val last = projectInfo.customInfos.size - 1
                            projectInfo.customInfos.removeAt(last)
                            removeChild(8, last)
                            notifyDataSetChanged()
                        }
                    }
            }
        }
    }

    /**
     * Refills header values on every bind, so refreshed groups reflect the current projectInfo and
     * error flags.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getHeaderViewType(groupPosition)) {
            R.layout.create_project_header_customer -> {
                holder.containerView.findViewById<TextView>(R.id.txtCustomerTitle).apply {
                    text = getKeyString("客户信息*", isErrorCustomerInfo)
                    // The group title shows only while no customers are listed; once group 1 has
                    // rows, each row shows its own title.
                    visibility = if (getChildrenCount(1) == 0) View.VISIBLE else View.GONE
                }
            }
            R.layout.create_project_header_item_1 -> {
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
                    text = getKeyString("业务类型*", isErrorTypeOrIdentity)
                }
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityValue).apply {
                    text = projectInfo.projectCategoryName
                }
            }
            R.layout.create_project_header_item_2 -> {
                holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey).apply {
                    text =
                        getKeyString("项目名称*", isErrorProjectName)
                }
                holder.containerView.findViewById<EditText>(R.id.editProjectNameValue).apply {
                    setText(projectInfo.name)
                }
                holder.containerView.findViewById<TextView>(R.id.txtProjectNumberValue).apply {
                    // An empty or a missing number both fall back to 无; for example, content ""
                    // becomes null inside let and then 无.
                    text = projectInfo.caseNumberInfo?.content?.let {
                        if (it.isNotEmpty()) {
                            it
                        } else {
                            null
                        }
                    } ?: "无"
                }
                holder.containerView.findViewById<TextView>(R.id.txtTeamAffiliatedKey).apply {
                    text =
                        getKeyString("所属团队*", isErrorTeamAffiliated)
                }
                holder.containerView.findViewById<TagLayout>(R.id.txtTeamAffiliateValue).apply {
                    // Setting orgInfo again on the shared lazy adapter picks up any change to it
                    // since the last bind.
                    adapter = tagTeamAdapter.apply { set(projectInfo.orgInfo) }
                    orientation = 2
                }
            }
            R.layout.create_project_header_item_3 -> {
                holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey).apply {
                    text =
                        getKeyString("项目主办*", isErrorSponsor)
                }
            }
            R.layout.create_project_header_item_4 -> {
                holder.containerView.findViewById<TagLayout>(R.id.layoutTagValue).apply {
                    adapter = tagAdapter.apply { set(projectInfo.groups) }
                    orientation = 2
                }
                holder.containerView.findViewById<TextView>(R.id.txtPriorityValue).apply {
                    // priority is compared in its string form. "1" gives the warning color and 紧急,
                    // and "0" gives dark gray and 普通. Any other value, such as 2, falls to the
                    // error color and 非常紧急.
                    text = when (projectInfo.priority.toString()) {
                        "1" -> {
                            setTextColor(ContextCompat.getColor(mContext, R.color.colorWarning))
                            "紧急"
                        }
                        "0" -> {
                            setTextColor(ContextCompat.getColor(mContext, R.color.colorDarkGray))
                            "普通"
                        }
                        else -> {
                            setTextColor(ContextCompat.getColor(mContext, R.color.colorError));
                            "非常紧急"
                        }
                    }

                }
                holder.containerView.findViewById<TextView>(R.id.txtProjectAuthorityValue).apply {
                    text = if ("2" == projectInfo.visibleRange) {
                        "项目成员可见"
                    } else {
                        "团队成员可见"
                    }
                }
            }
            R.layout.create_project_header_item_7 -> {
                holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionValue).apply {
                    text = projectInfo.description
                }
            }
        }
    }

    /**
     * Only group 8's footer changes between binds: its delete icon is hidden while there are no
     * custom fields.
     */
    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getFooterViewType(groupPosition)) {
            R.layout.create_project_footer_add__custom_fields -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteCustomFields).apply {
                    visibility =
                        if (projectInfo.customInfos.size > 0) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.create_project_child_customer -> {
                val item = allCustomerInfo[childPosition]
                // Only the first contact is shown; every customer needs at least one contact,
                // because [0] throws on an empty list.
                val contactsInfo = item.contactInfos[0]
                holder.containerView.findViewById<TextView>(R.id.txtCustomerNameValue).apply {
                    text = item.name
                }
                holder.containerView.findViewById<TextView>(R.id.txtContactsValue).apply {
                    text = contactsInfo.contactName
                }
                holder.containerView.findViewById<TextView>(R.id.txtContactInformationValue).apply {
                    text = contactsInfo.contactPhone
                }
                // ChildCustomerClick gets the customer, this adapter and the position that were
                // current at bind time.
                holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey).singleClick(ChildCustomerClick(item, this, childPosition))
                // Removes the row from allCustomerInfo and from whichever source list owns it;
                // projectInfo.customerInfos is not changed. Example: with 2 chosen and 1 new
                // customer, tapping position 2 removes newCustomerList[0]. notifyDataSetChanged
                // rebinds every row, so the positions captured by the other listeners are
                // refreshed.
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerDelete).singleClick {
                    // Chosen customers come first in allCustomerInfo, newly created ones follow
                    if (childPosition < choiceCustomerInfos.size) {
                        choiceCustomerInfos.removeAt(childPosition)
                    } else {
                        newCustomerList.removeAt(childPosition - choiceCustomerInfos.size)
                    }
                    allCustomerInfo.removeAt(childPosition)
                    notifyDataSetChanged()
                }
            }
            R.layout.item_project_perfect_member -> {
                // Groups 3, 5 and 6 share one avatar layout; the group index decides which member
                // list feeds it.
                when (groupPosition) {
                    3 -> {
                        val member = projectInfo.mainMemberList[childPosition]
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                            loadAvatar(this, member)
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtUsername).apply {
                            text = member.username
                        }
                    }
                    5 -> {
                        val member = projectInfo.sourceLawyers[childPosition]
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                            loadAvatar(this, member)
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtUsername).apply {
                            text = member.username
                        }
                    }
                    6 -> {
                        val member = projectInfo.memberList[childPosition]
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                            loadAvatar(this, member)
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtUsername).apply {
                            text = member.username
                        }
                    }
                }
            }
            R.layout.create_project_child_custom_fields -> {
                val bean = projectInfo.customInfos[childPosition]
                holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsKey).apply {
                    text = bean.name
                }
                holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsValue).apply {
                    text = bean.content
                }
                // The whole row opens the field through ChildCustomFieldClick, which gets the
                // field, this adapter and its position.
                holder.itemView.singleClick(ChildCustomFieldClick(bean, this, childPosition))
            }
        }
    }

    override fun getChildLayout(groupPosition: Int): Int {
        return groupPosition
    }

    /**
     * Must agree with getChildrenCount: a layout here is used only for groups that report children
     * there.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            1 -> R.layout.create_project_child_customer
            3, 5, 6 -> R.layout.item_project_perfect_member
            8 -> R.layout.create_project_child_custom_fields
            4 -> R.layout.create_project_child_other_party
            else -> 0
        }
    }

    override fun getFooterLayout(groupPosition: Int): Int {
        return groupPosition
    }

    /**
     * Real footer layouts exist only for the groups that hasFooter accepts; every other group maps
     * to 0.
     */
    override fun getFooterViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> R.layout.create_project_footer_add_customer
            8 -> R.layout.create_project_footer_add__custom_fields
            else -> 0
        }
    }

    /**
     * Groups 0 to 9, each matching a header type in getHeaderViewType.
     */
    override fun getGroupCount(): Int {
        return 10
    }

    override fun getHeaderLayout(groupPosition: Int): Int {
        return groupPosition
    }

    /**
     * Groups 8 and 9 use spacer headers; group 8's children are the custom fields, and group 9
     * closes the list.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.create_project_header_item_1
            1 -> R.layout.create_project_header_customer
            2 -> R.layout.create_project_header_item_2
            3 -> R.layout.create_project_header_item_3
            4 -> R.layout.create_project_header_item_4
            5 -> R.layout.create_project_header_item_5
            6 -> R.layout.create_project_header_item_6
            7 -> R.layout.create_project_header_item_7
            8 -> R.layout.create_project_header_item_space
            9 -> R.layout.create_project_bottom_item_space
            else -> 0
        }
    }

    /**
     * Must match getFooterViewType, which returns real layouts only for groups 1 and 8.
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return groupPosition == 1 || groupPosition == 8
    }

    /**
     * Every group has a header, including the spacer groups 8 and 9.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

}

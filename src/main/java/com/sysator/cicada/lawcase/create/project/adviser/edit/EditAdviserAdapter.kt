/*
 * Runs the edit form for an existing project as a grouped RecyclerView over one shared
 * ProjectDetailBean. There are ten fixed groups, each with a header; only the customer, sponsor,
 * source-lawyer, member and custom-field groups have child rows, and only the customer and
 * custom-field groups have footers. Click and focus listeners are wired once per holder in
 * onViewHolderCreated, while onBindHeaderViewHolder and onBindChildViewHolder copy the current
 * bean values into the views on every bind. Picker screens are started from the hosting
 * BaseActivity with a request code, and simple edits such as name, email, address, priority,
 * visibility and dates are written straight into projectInfo before the affected group is
 * refreshed.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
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
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.joda.time.format.DateTimeFormat

/**
 * Holds projectInfo by reference, so every edit made here lands in the caller's bean. Every click
 * handler casts mContext to BaseActivity, so the adapter must be created with a BaseActivity
 * context or those clicks throw.
 */
class EditAdviserAdapter(context: Context, val projectInfo: ProjectDetailBean) :
    GroupedRecyclerViewAdapter(context) {

    /**
     * Scope and role catalogue read by updateScopeAndRole and passed to the business-type picker.
     * While it is null, updateScopeAndRole does nothing and the picker receives null data.
     */
    var scopeList: ProjectCreateListBean? = null

    /**
     * Rows of group 1, in display order, starting as a copy of the bean's customer list, so
     * removing rows here leaves projectInfo.customerInfos untouched. The delete handler assumes
     * this list holds every choiceCustomerInfos entry first and then every newCustomerList entry,
     * so any code adding customers must keep that order.
     */
    val allCustomerInfo = ArrayList<CustomerInfoDetailsBean>(projectInfo.customerInfos)

    /**
     * Customers chosen from existing ones; handed to the choose-customer screen. It is a separate
     * copy from allCustomerInfo, so the two lists must be changed together.
     */
    val choiceCustomerInfos = ArrayList<CustomerInfoDetailsBean>(projectInfo.customerInfos)

    /**
     * Customers created during this edit; empty at start and indexed by the delete handler as row
     * position minus choiceCustomerInfos.size.
     */
    val newCustomerList = ArrayList<CustomerInfoDetailsBean>()

    /**
     * Built on first use with the bean's groups; onBindHeaderViewHolder sets the groups again on
     * every bind, so the tags follow later changes to projectInfo.groups.
     */
    val tagAdapter: MyGroupAdapter by lazy {
        MyGroupAdapter(mContext).also {
            it.set(projectInfo.groups)
        }
    }

    /**
     * Built on first use with the bean's teams; re-set from projectInfo.orgInfo on each bind of
     * group 2, so a new team selection shows after that group is refreshed.
     */
    val tagTeamAdapter: MyTeamTagAdapter by lazy {
        MyTeamTagAdapter(mContext).also {
            it.set(projectInfo.orgInfo)
        }
    }

    /**
     * Each flag is passed to getKeyString when the matching required label is built, both at
     * holder creation and at bind. Only isErrorTypeOrIdentity and isErrorTeamAffiliated are
     * cleared in this class, when their picker is opened; the other flags are only read here.
     */
    var isErrorProjectName = false
    var isErrorTypeOrIdentity = false
    var isErrorCustomerInfo = false
    var isErrorTeamAffiliated = false
    var isErrorSponsor = false

    /**
     * Applies the business type chosen at scopePosition: the scope entry matching
     * projectInfo.projectScope is found in scopeList, and the identification at that index
     * supplies both the category id and its name. If no scope entry matches, both fields become
     * null, and an index outside the identification list throws. Group 0's header is refreshed
     * afterwards so the new name shows.
     */
    fun updateScopeAndRole(scopePosition: Int) {
        scopeList?.let {
            projectInfo.apply {
                val projectCreateBean = ProjectCreateUtil.findProjectCreateBean(projectScope, it)
                val temp = projectCreateBean?.identificationBeen?.get(scopePosition)
                projectCategory = temp?.id
                projectCategoryName = temp?.name
            }

            changeHeader(0)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // The RecyclerView must already use a GridLayoutManager; otherwise this cast throws when
        // the adapter is attached.
        val manager = recyclerView.layoutManager as GridLayoutManager
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Member rows take one span each so several avatars share a line, while every other
            // row, including headers and footers, takes five spans. For example,
            // item_project_perfect_member gives 1 and create_project_header_item_3 gives 5.
            override fun getSpanSize(position: Int): Int {
                return if (getItemViewType(position) != R.layout.item_project_perfect_member) {
                    5
                } else 1
            }
        }
    }

    override fun getGroupCount(): Int {
        return 10
    }

    override fun getHeaderLayout(groupPosition: Int): Int {
        return groupPosition
    }

    /**
     * The header layout id doubles as the view type, which is how the bind and creation handlers
     * choose their branch. Form order: 0 business type, 1 customers, 2 name, number and team, 3
     * sponsors, 4 dates and other settings, 5 source lawyers, 6 members, 7 description, 8 custom
     * fields, 9 bottom space.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.create_project_header_item_1
            1 -> R.layout.create_project_header_customer
            2 -> R.layout.create_project_header_item_2
            3 -> R.layout.create_project_header_item_3
            4 -> R.layout.create_project_header_item_4_1
            5 -> R.layout.create_project_header_item_5
            6 -> R.layout.create_project_header_item_6
            7 -> R.layout.create_project_header_item_7
            8 -> R.layout.create_project_header_item_space
            9 -> R.layout.create_project_bottom_item_space
            else -> 0
        }
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    /**
     * Refreshes values only; listeners are attached once in onViewHolderCreated. Layouts with no
     * branch here, such as the space rows and item_5 and item_6, carry no per-bind data.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getHeaderViewType(groupPosition)) {
            R.layout.create_project_header_customer -> holder.containerView.apply {
                findViewById<TextView>(R.id.txtCustomerTitle).apply {
                    text = "客户信息*".getKeyString(isErrorCustomerInfo)
                    // The customer title in the header shows only while group 1 has no customer
                    // rows and is hidden as soon as one exists.
                    visibility = if (getChildrenCount(1) == 0) View.VISIBLE else View.GONE
                }
            }

            R.layout.create_project_header_item_1 -> holder.containerView.apply {
                findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
                    text = "业务类型*".getKeyString(isErrorTypeOrIdentity)
                }
                findViewById<TextView>(R.id.txtTypeIdentityValue).apply {
                    text = projectInfo.projectCategoryName
                }
            }

            R.layout.create_project_header_item_2 -> holder.containerView.apply {
                findViewById<TextView>(R.id.txtProjectNameKey).apply {
                    text = "项目名称*".getKeyString(isErrorProjectName)
                }

                // Rewritten from projectInfo.name on every bind, so text that was typed but not
                // yet committed by losing focus is replaced when this row rebinds.
                findViewById<EditText>(R.id.editProjectNameValue).apply {
                    setText(projectInfo.name)
                }

                findViewById<TextView>(R.id.txtProjectNumberValue).apply {
                    // Missing or empty number content falls back to the placeholder: content ""
                    // becomes null and then the placeholder, while any non-empty content is shown
                    // as it is.
                    text = projectInfo.caseNumberInfo?.content?.let {
                        if (it.isNotEmpty()) it else null
                    } ?: "无"
                }

                findViewById<TextView>(R.id.txtTeamAffiliatedKey).apply {
                    text = "所属团队*".getKeyString(isErrorTeamAffiliated)
                }

                findViewById<TagLayout>(R.id.txtTeamAffiliateValue).apply {
                    // Team tags are re-set here so a changed orgInfo is reflected when group 2 is
                    // refreshed.
                    tagTeamAdapter.set(projectInfo.orgInfo)
                    adapter = tagTeamAdapter
                    setOrientation(2)
                }
            }

            R.layout.create_project_header_item_3 -> holder.containerView.apply {
                findViewById<TextView>(R.id.txtProjectSponsorshipKey).apply {
                    text = "项目主办*".getKeyString(isErrorSponsor)
                }
            }

            R.layout.create_project_header_item_4_1 -> holder.containerView.apply {
                findViewById<TextView>(R.id.txtSignDateValue).apply {
                    // Dates are stored as yyyy-MM-dd and shown with dots as yyyy.MM.dd; a null
                    // date leaves the field empty.
                    text = projectInfo.startTime?.replace("-", ".")
                }

                findViewById<TextView>(R.id.txtClosingDateValue).apply {
                    text = projectInfo.endTime?.replace("-", ".") ?: null
                }

                findViewById<TextView>(R.id.txtScopeServiceValue).apply {
                    text = projectInfo.serviceRange
                }

                findViewById<EditText>(R.id.editMailboxValue).apply {
                    setText(projectInfo.email)
                }

                findViewById<EditText>(R.id.editAddressValue).apply {
                    setText(projectInfo.address)
                }

                findViewById<TagLayout>(R.id.layoutTagValue).apply {
                    // Tags are re-set from projectInfo.groups on each bind for the same reason as
                    // the team tags.
                    tagAdapter.set(projectInfo.groups)
                    adapter = tagAdapter
                    setOrientation(2)
                }

                findViewById<TextView>(R.id.txtPriorityValue).apply {
                    // Priority is compared as text: 0 and 1 each get their own label and colour,
                    // and any other value, including 2 from the priority menu, falls to the most
                    // urgent label and error colour.
                    val priority = projectInfo.priority.toString()
                    text = when (priority) {
                        "0" -> {
                            setTextColor(ContextCompat.getColor(mContext, R.color.colorDarkGray))
                            "普通"
                        }

                        "1" -> {
                            setTextColor(ContextCompat.getColor(mContext, R.color.colorWarning))
                            "紧急"
                        }

                        else -> {
                            setTextColor(ContextCompat.getColor(mContext, R.color.colorError))
                            "非常紧急"
                        }
                    }
                }

                findViewById<TextView>(R.id.txtProjectAuthorityValue).apply {
                    // Only "2" means project-member visibility; any other value, including null,
                    // shows team visibility.
                    text = if ("2" == projectInfo.visibleRange) "项目成员可见" else "团队成员可见"
                }
            }

            R.layout.create_project_header_item_7 -> holder.containerView.apply {
                findViewById<TextView>(R.id.txtProjectDescriptionValue).apply {
                    text = projectInfo.description
                }
            }
        }
    }

    /**
     * Only groups 1, 3, 5, 6 and 8 have child rows, each counted from its backing list. Every
     * other group shows just its header, plus a footer where one exists.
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

    override fun getChildLayout(groupPosition: Int): Int {
        return groupPosition
    }

    /**
     * Groups 3, 5 and 6 share one member row layout, so onBindChildViewHolder branches again on
     * groupPosition to pick the right list.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            4 -> R.layout.create_project_child_other_party

            1 -> R.layout.create_project_child_customer

            3, 5, 6 -> R.layout.item_project_perfect_member

            8 -> R.layout.create_project_child_custom_fields

            else -> 0
        }
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.create_project_child_customer -> holder.containerView.apply {
                // childPosition indexes allCustomerInfo directly because getChildrenCount(1)
                // returns its size.
                val customerInfoDetailsBean = allCustomerInfo[childPosition]
                // Only the first contact is shown; a customer with an empty contact list makes
                // this index throw.
                val contactInfoList = customerInfoDetailsBean.contactInfos[0]

                findViewById<TextView>(R.id.txtCustomerNameValue).apply {
                    text = customerInfoDetailsBean.name
                }

                findViewById<TextView>(R.id.txtContactsValue).apply {
                    text = contactInfoList.contactName
                }

                findViewById<TextView>(R.id.txtContactInformationValue).apply {
                    text = contactInfoList.contactPhone
                }

                findViewById<TextView>(R.id.txtCustomerNameKey).apply {
                    // Opens the customer editor in edit mode with the row's bean and position.
                    // Request code 18 is shared with the add-customer footer button, which calls
                    // newIntent with true and no bean.
                    singleClick(this) {
                        mContext.apply {
                            (this as BaseActivity).startActivityWithTransition(
                                CreateOrEditCustomerActivity.newIntent(
                                    this,
                                    false,
                                    customerInfoDetailsBean,
                                    childPosition
                                ),
                                18
                            )
                        }
                    }
                }

                findViewById<IconFontTextView>(R.id.iftCustomerDelete).apply {
                    singleClick(this) {
                        // Removes the customer from whichever source list holds it, then from the
                        // display list. For example, with two chosen customers and one new one,
                        // tapping position 2 removes newCustomerList[0] because 2 - 2 = 0. The
                        // listener captures childPosition at bind time, so a full
                        // notifyDataSetChanged follows to rebind every row with fresh positions.
                        if (childPosition < choiceCustomerInfos.size) {
                            choiceCustomerInfos.removeAt(childPosition)
                        } else {
                            newCustomerList.removeAt(childPosition - choiceCustomerInfos.size)
                        }
                        allCustomerInfo.removeAt(childPosition)
                        notifyDataSetChanged()
                    }
                }
            }

            R.layout.create_project_child_custom_fields -> holder.containerView.apply {
                // childPosition indexes customInfos directly, matching getChildrenCount(8).
                val customInfoBean = projectInfo.customInfos[childPosition]
                findViewById<TextView>(R.id.txtCustomFieldsKey).apply {
                    text = customInfoBean.name
                }

                findViewById<TextView>(R.id.txtCustomFieldsValue).apply {
                    text = customInfoBean.content
                }

                // Opens the custom-field editor in edit mode with the field and its index; request
                // code 9 is also used by the add button, which passes false instead.
                singleClick(holder.itemView) {
                    mContext.apply {
                        (this as BaseActivity).startActivityWithTransition(
                            CustomFieldsActivity.newInstance(
                                this, true,
                                customInfoBean, childPosition
                            ),
                            9
                        )
                        notifyDataSetChanged()
                    }
                }
            }

            R.layout.item_project_perfect_member -> holder.containerView.apply {
                when (groupPosition) {
                    // Each member group reads its own list at childPosition. The bean label lets
                    // loadAvatar receive the member bean instead of the inner TextView receiver.
                    3 -> projectInfo.mainMemberList[childPosition].apply bean@{
                        findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                            loadAvatar(this, this@bean)
                        }

                        findViewById<TextView>(R.id.txtUsername).apply {
                            text = this@bean.username
                        }
                    }

                    5 -> projectInfo.sourceLawyers[childPosition].apply bean@{
                        findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                            loadAvatar(this, this@bean)
                        }

                        findViewById<TextView>(R.id.txtUsername).apply {
                            text = this@bean.username
                        }
                    }

                    6 -> projectInfo.memberList[childPosition].apply bean@{
                        findViewById<IconFontTextView>(R.id.iftAvatar).apply {
                            loadAvatar(this, this@bean)
                        }

                        findViewById<TextView>(R.id.txtUsername).apply {
                            text = this@bean.username
                        }
                    }
                }
            }
        }
    }

    override fun getFooterLayout(groupPosition: Int): Int {
        return groupPosition
    }

    /**
     * Only groups 1 and 8 have a footer layout, which matches hasFooter below.
     */
    override fun getFooterViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> R.layout.create_project_footer_add_customer
            8 -> R.layout.create_project_footer_add__custom_fields
            else -> 0
        }
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return groupPosition == 1 || groupPosition == 8
    }

    /**
     * The custom-field delete icon is visible only while at least one field exists; this keeps its
     * remove-last handler off an empty list, because removeAt(-1) would throw.
     */
    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        if (getFooterViewType(groupPosition) == R.layout.create_project_footer_add__custom_fields) {
            holder.containerView.findViewById<IconFontTextView>(R.id.iftDeleteCustomFields).apply {
                visibility = if (projectInfo.customInfos.size > 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Runs once for each new holder and wires listeners and static text. Because the listeners
     * read projectInfo and the adapter fields at click time, they see current values even though
     * the holder is reused across binds.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.create_project_footer_add_customer -> holder.containerView.apply {
                findViewById<IconFontTextView>(R.id.iftAddCustomers).apply {
                    text = "  添加新客户"
                    setIcon(Typeface.NORMAL, 14, R.string.icon_add)
                    background = ShadowDrawableHelper.allRadiusDrawable(mContext, background)
                    singleClick(this) {
                        mContext.apply {
                            (this as BaseActivity).startActivityWithTransition(
                                CreateOrEditCustomerActivity.newIntent(this, true),
                                18
                            )
                        }
                    }
                }

                findViewById<IconFontTextView>(R.id.iftChoiceCustomers).apply {
                    text = "  选择已有客户"
                    setIcon(Typeface.NORMAL, 14, R.string.icon_link_options)
                    background = ShadowDrawableHelper.allRadiusDrawable(mContext, background)
                    singleClick(this) {
                        mContext.apply {
                            (this as BaseActivity).startActivityWithTransition(
                                ChoiceCustomerActivity.newIntent(this, choiceCustomerInfos),
                                20
                            )
                        }
                    }
                }
            }

            R.layout.create_project_footer_add__custom_fields -> holder.containerView.apply {
                findViewById<IconFontTextView>(R.id.iftAddCustomFields).apply {
                    text = "  " + mContext.getString(R.string.project_add_custom_fields)
                    setIcon(Typeface.NORMAL, 14, R.string.icon_add)

                    // Opens the custom-field editor in create mode with request code 9, the same
                    // code used for editing an existing field.
                    singleClick(this) {
                        mContext.apply {
                            (this as BaseActivity).startActivityWithTransition(
                                CustomFieldsActivity.newInstance(this, false),
                                9
                            )
                            notifyDataSetChanged()
                        }
                    }
                }

                findViewById<IconFontTextView>(R.id.iftDeleteCustomFields).apply {
                    text = ""
                    setIcon(Typeface.NORMAL, 14, R.string.icon_delete)

                    singleClick(this) {
                        // Always removes the last custom field, never a chosen one. For example,
                        // with three fields, index 2 is dropped from projectInfo.customInfos and
                        // row (8, 2) from the adapter. Everything then rebinds, so the footer's
                        // delete icon hides once the list is empty.
                        val lastIndex = projectInfo.customInfos.size - 1
                        projectInfo.customInfos.removeAt(lastIndex)
                        removeChild(8, lastIndex)
                        notifyDataSetChanged()
                    }
                }

            }

            R.layout.create_project_child_customer -> holder.containerView.apply {
                findViewById<TextView>(R.id.textCustomerNameTitle).apply {
                    // The title inside each customer row is built with the error flag off, unlike
                    // the group header, which uses isErrorCustomerInfo.
                    text = "客户信息*".getKeyString(false)
                }

                findViewById<IconFontTextView>(R.id.iftCustomerDelete).apply {
                    text = ""
                    setIcon(Typeface.NORMAL, 11, R.string.icon_delete)
                }
            }

            R.layout.create_project_header_customer -> holder.containerView.apply {
                findViewById<TextView>(R.id.txtCustomerTitle).apply {
                    text = "客户信息*".getKeyString(isErrorCustomerInfo)
                }
            }

            R.layout.create_project_header_item_1 -> holder.containerView.apply {
                // Both view groups are hidden for every holder of this layout, leaving only the
                // business-type row active.
                findViewById<Group>(R.id.groupCauseAction).visibility = View.GONE

                findViewById<Group>(R.id.groupTypeRole).visibility = View.GONE

                findViewById<TextView>(R.id.txtTypeIdentityKey).apply {
                    text = "业务类型*".getKeyString(isErrorTypeOrIdentity)
                    // Opening the business-type picker clears its error flag first. The picker
                    // receives the current scope (an empty string when it is null), the scopeList
                    // data, the current category and the role id, with request code 1.
                    singleClick(this) {
                        isErrorTypeOrIdentity = false
                        mContext.apply {
                            (this as BaseActivity)
                                .startActivityWithTransition(
                                    ScopeAndRoleActivity.open(
                                        mContext,
                                        projectInfo.projectScope ?: "",
                                        scopeList?.data,
                                        projectInfo.projectCategory,
                                        projectInfo.roleId
                                    ),
                                    1
                                )
                            changeHeader(0)
                        }
                    }
                }

                findViewById<TextView>(R.id.txtTypeIdentityValue).apply {
                    text = projectInfo.projectCategoryName
                }
            }

            R.layout.create_project_header_item_2 -> holder.containerView.apply {
                findViewById<TextView>(R.id.txtProjectNameKey).apply {
                    text = "项目名称*".getKeyString(isErrorProjectName)
                }

                findViewById<EditText>(R.id.editProjectNameValue).apply {
                    setText(projectInfo.name)
                    singleClick(this) {}
                    // The name reaches projectInfo only when the field loses focus, trimmed, and
                    // group 2 is then refreshed. Any code that reads projectInfo while the field
                    // still has focus sees the old name.
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            projectInfo.name = (v as EditText).editableText.toString().trim()
                            changeGroup(2)
                        }
                    }
                }

                findViewById<TextView>(R.id.txtProjectNumberKey).apply {
                    // Opens the case-number picker with the scope and law firm id (empty strings
                    // when null) and the current number info, using request code 21.
                    singleClick(this) {
                        mContext.apply {
                            (this as BaseActivity).startActivityWithTransition(
                                ChoiceAutoNumberActivity.newInstance(
                                    mContext, projectInfo.projectScope.orEmpty(),
                                    projectInfo.lawFirmId.orEmpty(), projectInfo.caseNumberInfo
                                ),
                                21
                            )
                        }
                    }
                }

                findViewById<TextView>(R.id.txtTeamAffiliatedKey).apply {
                    text = "所属团队*".getKeyString(isErrorTeamAffiliated)
                }

                findViewById<TagLayout>(R.id.txtTeamAffiliateValue).apply {
                    adapter = tagTeamAdapter
                    setOrientation(2)
                }

                findViewById<LinearLayout>(R.id.layoutTeamAffiliate).apply {
                    singleClick(this) {
                        // Changing the team needs PRO_SETTING write permission on this project.
                        // Without it the click ends, with a toast only when
                        // Permissions.shouldToast allows one.
                        if (!Permissions.hasWritePermission(projectInfo.id.orEmpty(), "PRO_SETTING")) {
                            if (Permissions.shouldToast(projectInfo.id.orEmpty())) {
                                ToastUtils.showToast("你没有操作权限")
                            }
                            return@singleClick
                        }
                        isErrorTeamAffiliated = false
                        // Unlike the other pickers, this one starts with plain
                        // startActivityForResult, using request code 3, and receives the current
                        // team list.
                        mContext.apply {
                            (this as BaseActivity).startActivityForResult(
                                TeamActivity.newIntent(this, "", projectInfo.orgInfo),
                                3
                            )
                        }
                    }
                }
            }

            R.layout.create_project_header_item_3 -> holder.containerView.apply {
                findViewById<TextView>(R.id.txtProjectSponsorshipKey).apply {
                    text = "项目主办*".getKeyString(isErrorSponsor)
                }

                singleClick(holder.itemView) {
                    // Setting sponsors needs SET_ITEM_HOST_MEMBER, the same key the source-lawyer
                    // and member headers check. The whole header row is the click target.
                    if (!Permissions.hasWritePermission(projectInfo.id.orEmpty(), "SET_ITEM_HOST_MEMBER")) {
                        if (Permissions.shouldToast(projectInfo.id.orEmpty())) {
                            ToastUtils.showToast("你没有操作权限")
                        }
                        return@singleClick
                    }
                    // The member screen gets the current sponsors as its selected list, with
                    // request code 4.
                    mContext.apply {
                        (this as BaseActivity).startActivityWithTransition(
                            ProjectMemberActivity.open(
                                this,
                                Params(
                                    title = "设置主办",
                                    type = Params.TYPE_SPONSOR,
                                    selectedMember = projectInfo.mainMemberList
                                )
                            ),
                            4
                        )
                    }
                }
            }

            R.layout.create_project_header_item_4_1 -> holder.containerView.apply {
                findViewById<TextView>(R.id.txtSignDateValue).apply {
                    text = projectInfo.startTime?.replace("-", ".")
                }

                // Both date labels open the same picker; the boolean tells it whether to edit
                // startTime or endTime.
                findViewById<TextView>(R.id.txtSignDateKey).apply {
                    singleClick(this) {
                        setServiceTime(true)
                    }
                }

                findViewById<TextView>(R.id.txtClosingDateValue).apply {
                    text = projectInfo.endTime?.replace("-", ".")
                }

                findViewById<TextView>(R.id.txtClosingDateKey).apply {
                    singleClick(this) {
                        setServiceTime(false)
                    }
                }

                findViewById<TagLayout>(R.id.layoutTagValue).apply {
                    adapter = tagAdapter
                    setOrientation(2)
                }

                // Changing project groups also needs PRO_SETTING; GroupActivity receives the
                // current groups with request code 5.
                singleClick(findViewById<LinearLayout>(R.id.clProjectGrouping)) {
                    if (!Permissions.hasWritePermission(projectInfo.id.orEmpty(), "PRO_SETTING")) {
                        if (Permissions.shouldToast(projectInfo.id.orEmpty())) {
                            ToastUtils.showToast("你没有操作权限")
                        }
                        return@singleClick
                    }
                    mContext.apply {
                        (this as BaseActivity).startActivityWithTransition(
                            GroupActivity.newIntent(this, projectInfo.groups)
                            , 5
                        )
                    }
                }

                findViewById<TextView>(R.id.txtProjectAuthorityValue).apply {
                    text = if ("2" == projectInfo.visibleRange) "项目成员可见" else "团队成员可见"
                }

                singleClick(findViewById<TextView>(R.id.txtProjectAuthorityKey)) {
                    PopupMenu(mContext, holder.containerView.findViewById(R.id.txtProjectAuthorityValue)).apply {
                        menu.add(0, 0, 0, "项目成员可见")
                        menu.add(0, 1, 1, "团队成员可见")
                        // Menu item ids 0 and 1 are stored as "2" and "3", so project-member
                        // visibility becomes "2" and team visibility becomes "3". This matches the
                        // bind rule where only "2" means project members; group 4 is then
                        // refreshed.
                        setOnMenuItemClickListener { item ->
                            projectInfo.visibleRange = (item.itemId + 2).toString()
                            changeGroup(4)
                            true
                        }
                        show()
                    }
                }

                findViewById<LinearLayout>(R.id.layoutPriorityValue).apply {
                    // The priority row uses a plain click listener rather than singleClick. The
                    // chosen item id becomes the priority (0, 1 or 2), and the whole adapter
                    // rebinds so the label and colour update.
                    setOnClickListener {
                        PopupMenu(mContext, holder.containerView.findViewById(R.id.txtPriorityValue)).apply {
                            menu.add(0, 0, 0, "普通")
                            menu.add(0, 1, 1, "紧急")
                            menu.add(0, 2, 2, "非常紧急")
                            setOnMenuItemClickListener { item ->
                                // 选中项的位置即优先级
                                projectInfo.priority = item.itemId
                                notifyDataSetChanged()
                                true
                            }
                            show()
                        }
                    }
                }

                findViewById<TextView>(R.id.txtScopeServiceKey).apply {
                    singleClick(this) {
                        // Service range is edited on the description screen with its own title and
                        // hint, starting from the current text or an empty string, with request
                        // code 17.
                        mContext.apply {
                            (this as BaseActivity).startActivityWithTransition(
                                DescriptionActivity.open(
                                    mContext,
                                    projectInfo.serviceRange ?: "",
                                    "服务范围", "请添加服务范围"
                                ),
                                17
                            )
                        }
                    }
                }

                findViewById<EditText>(R.id.editMailboxValue).apply {
                    singleClick(this) {}
                    // Email and address, like the name, are saved trimmed only when the field
                    // loses focus. No refresh follows because the typed text is already on screen.
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            projectInfo.email = (v as EditText).editableText.toString().trim()
                        }
                    }
                }

                findViewById<EditText>(R.id.editAddressValue).apply {
                    singleClick(this) {}
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            projectInfo.address = (v as EditText).editableText.toString().trim()
                        }
                    }
                }
            }

            R.layout.create_project_header_item_5 -> holder.containerView.apply {
                singleClick(holder.itemView) {
                    // Source lawyers use the same permission check as sponsors and open the member
                    // screen with the current source lawyers, using request code 6.
                    if (!Permissions.hasWritePermission(projectInfo.id.orEmpty(), "SET_ITEM_HOST_MEMBER")) {
                        if (Permissions.shouldToast(projectInfo.id.orEmpty())) {
                            ToastUtils.showToast("你没有操作权限")
                        }
                        return@singleClick
                    }
                    mContext.apply {
                        (this as BaseActivity).startActivityWithTransition(
                            ProjectMemberActivity.open(
                                mContext,
                                Params(
                                    title = "设置案源律师",
                                    type = Params.TYPE_SOURCE_LAWYER,
                                    selectedMember = projectInfo.sourceLawyers
                                )
                            ),
                            6
                        )
                    }
                }
            }

            R.layout.create_project_header_item_6 -> holder.containerView.apply {
                singleClick(holder.itemView) {
                    // Members use the same permission check and open the member screen with the
                    // current member list as the selection, using request code 7.
                    if (!Permissions.hasWritePermission(projectInfo.id.orEmpty(), "SET_ITEM_HOST_MEMBER")) {
                        if (Permissions.shouldToast(projectInfo.id.orEmpty())) {
                            ToastUtils.showToast("你没有操作权限")
                        }
                        return@singleClick
                    }
                    mContext.apply {
                        (this as BaseActivity).startActivityWithTransition(
                            ProjectMemberActivity.open(
                                mContext,
                                Params(
                                    title = "设置成员",
                                    type = Params.TYPE_MEMBER,
                                    selectedMember = projectInfo.memberList
                                )
                            ),
                            7
                        )
                    }
                }
            }

            R.layout.create_project_header_item_7 -> holder.containerView.apply {
                findViewById<TextView>(R.id.txtProjectDescriptionKey).apply {
                    singleClick(this) {
                        // Editing the description needs PRO_SETTING; the description screen opens
                        // with the current text or an empty string, using request code 8.
                        if (!Permissions.hasWritePermission(projectInfo.id.orEmpty(), "PRO_SETTING")) {
                            if (Permissions.shouldToast(projectInfo.id.orEmpty())) {
                                ToastUtils.showToast("你没有操作权限")
                            }
                            return@singleClick
                        }
                        mContext.apply {
                            (this as BaseActivity).startActivityWithTransition(
                                DescriptionActivity.open(mContext,projectInfo.description ?: ""),
                                8
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * 选择签约日期和截止日期
     */
    private fun setServiceTime(start: Boolean) {
        // The picker always opens on today's date, not on the stored value. This same calendar
        // object is later overwritten with the picked day and formatted.
        val calendar: Calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(mContext, null, year, month, day)

        // The neutral button clears the chosen date to null instead of setting one, then refreshes
        // group 4, which holds both date rows.
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "移除") { dialogInterface, _ ->
            dialogInterface.dismiss()
            if (start) {
                projectInfo.startTime = null
            } else {
                projectInfo.endTime = null
            }
            changeGroup(4)
        }

        // Keeps start no later than end and end no earlier than start: a stored end date becomes
        // the picker maximum when editing the start, and a stored start date becomes the minimum
        // when editing the end. Dots are turned back into dashes first so either form parses with
        // the yyyy-MM-dd pattern; any other format makes the parse throw before the dialog shows.
        if (start) {
            if (!projectInfo.endTime.isNullOrEmpty()) {
                val myDateTime = DateTimeFormat.forPattern("yyyy-MM-dd")
                    .parseDateTime(projectInfo.endTime!!.replace(".", "-"))
                dialog.datePicker.maxDate = myDateTime.millis
            }
        } else {
            if (!projectInfo.startTime.isNullOrEmpty()) {
                val myDateTime =
                    DateTimeFormat.forPattern("yyyy-MM-dd")
                        .parseDateTime(projectInfo.startTime!!.replace(".", "-"))
                dialog.datePicker.minDate = myDateTime.millis
            }
        }

        // Copies the picker's year, month and day into the calendar and stores the result as
        // yyyy-MM-dd text, the form the bind code turns into dots. Group 4 is then refreshed so
        // the new date shows.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定") { dialogInterface, _ ->
            dialogInterface.dismiss()
            val datePicker = (dialogInterface as DatePickerDialog).datePicker
            calendar[Calendar.YEAR] = datePicker.year
            calendar[Calendar.MONTH] = datePicker.month
            calendar[Calendar.DAY_OF_MONTH] = datePicker.dayOfMonth

            if (start) {
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                projectInfo.startTime = formatter.format(calendar.time)
            } else {
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                projectInfo.endTime = formatter.format(calendar.time)
            }
            changeGroup(4)
        }
        // Cancel only dismisses the dialog and leaves projectInfo unchanged.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消") { dialogInterface: DialogInterface, _ ->
            dialogInterface.dismiss()
        }

        dialog.setMessage("请选择日期")
        dialog.show()
    }
}

/*
 * Builds and drives a customer-creation form as a grouped RecyclerView with six groups: base-info
 * header, responsible persons, participants, remark, contacts with an add footer, and a submit
 * button. Inputs write into the shared customerBean, contactsList and the member lists when a
 * field loses focus. Choices made in other screens come back through the public update methods,
 * which store the result and refresh the group 0 header. Submit runs checkCustomerBean, which
 * marks the first missing field with an error flag and refreshes its group; only a clean form
 * reaches presenter.checkContactExist. applyCustomerField then copies the adapter's lists into the
 * bean.
 */
package com.sysator.cicada.tools.customer.create

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.IdentificationBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.lawcase.create.ScopeAndRoleActivity
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.project.description.DescriptionActivity
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.CreateCustomerBean
import com.sysator.cicada.tools.customer.CustomerShowRange
import com.sysator.cicada.tools.customer.custom_type.CustomTypeActivity
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchActivity
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean
import com.sysator.cicada.tools.customer.tag.CustomerTagActivity
import com.sysator.cicada.tools.customer.tag.CustomerTagBean
import com.sysator.cicada.tools.customer.tag.MyCustomerTagAdapter
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * presenter receives the contact-existence check on submit. isDevelopCustomer picks the group 0
 * header layout and the status picker's list. It also decides whether scope, category, trial stage
 * and source role are required, and whether type becomes 2 or 3 in applyCustomerField.
 */
class CreateCustomerAdapter(context: Context, private val presenter: CreateCustomerContract.Presenter, private val isDevelopCustomer: Boolean) : GroupedRecyclerViewAdapter(context) {

    /**
     * Each isError* flag is read when the matching label is built with getKeyString, so a flag
     * change shows only after that header or child is bound again. checkCustomerBean sets them,
     * and checkPersonNameValid recomputes the customer-name flag. The status, scope and category
     * flags are reset when their picker is opened.
     */
    var isErrorCustomerName = false
    var isErrorCustomerType = false
    var isErrorAgentRole = false
    var isErrorChargePerson = false
    var isErrorProjectScope = false
    var isErrorProjectCategory = false
    /**
     * Suffix list read by checkPersonNameValid: a personal customer name ending with any entry is
     * rejected. Lazy, so the resource array is read on the first check, not at construction.
     */
    private val origranzationEnd by lazy { mContext.resources.getStringArray(R.array.origranzation_end) }//机构/企业名称结尾
    /**
     * Prefix list read by checkPersonNameValid: a personal customer name starting with any entry
     * is rejected before the suffix test runs.
     */
    private val provenceNames by lazy { mContext.resources.getStringArray(R.array.provence_name) }//所有省份名称的数组
    /**
     * Scope data used by updateScopeType and both updateScopeAndRole overloads. While it is null
     * those methods do nothing at all, not even a header refresh.
     */
    var scopeList: ProjectCreateListBean? = null//业务范围
    /**
     * Becomes true on the first category pick, even if that lookup finds nothing. The signing
     * header bind then shows typeIdentityGroup instead of the hidden state set when the view is
     * created.
     */
    var isShowIdentity = false
    /**
     * Assigned in onAttachedToRecyclerView. checkPersonNameValid tests isInitialized before
     * posting to it, because that check can run before the adapter is attached.
     */
    lateinit var recyclerView: RecyclerView//用于处理布局显示类型

    /**
     * The one bean every field, picker result and validation reads and writes. applyCustomerField
     * fills and returns this same instance rather than a new one.
     */
    var customerBean = CreateCustomerBean()

    /**
     * Holds the previous customer type, captured just before CustomTypeActivity opens, so the old
     * and new type can be compared once a new type arrives.
     */
    var cacheCustomType: String? = "1"//缓存客户类型
    /**
     * Starts with one empty contact, so group 4 shows one row from the start. contactsNameList and
     * contactsPhoneList are index-aligned with this list. The add footer and the delete button
     * change all three together; a mismatch would make onBindChildViewHolder or checkCustomerBean
     * index past the flags.
     */
    val contactsList = arrayListOf(ContactsInfoBean())//联系人列表
    /**
     * Text shown as the scope value until a scope is picked. updateScopeType overwrites it with
     * the chosen item's name, or "" when that name is null.
     */
    var projectTypeName = "诉讼项目"//业务范围名称
    /**
     * Per-contact error flag for the name label, set by checkCustomerBean at the failing index and
     * read in onBindChildViewHolder.
     */
    var contactsNameList = arrayListOf(false)
    /**
     * Per-contact error flag for the phone label, aligned with contactsList like contactsNameList.
     */
    var contactsPhoneList = arrayListOf(false)
    /**
     * Selected tags, handed to CustomerTagActivity when the tag row is tapped. applyCustomerField
     * turns them into labelIds, writing "" for a null id.
     */
    val tags = arrayListOf<CustomerTagBean>()
    /**
     * One adapter instance shared by the tag layout of both header variants; only one of the two
     * headers is used per adapter, chosen by isDevelopCustomer.
     */
    val tagTeamAdapter by lazy { MyCustomerTagAdapter(mContext) }
    /**
     * Shown as the status value in both header binds. This class never writes it, so whoever
     * handles the status pick must set it and refresh the header.
     */
    var customerStatusName = ""//客户状态
    /**
     * Seeded with the logged-in session user, so group 1 shows one row and the "responsible
     * person" check passes until the list is replaced with an empty one.
     */
    var chargePerson = arrayListOf(MemberBean().apply {//负责人
        id = SessionProvider.get().userId
        username = SessionProvider.get().userName
        avatar = SessionProvider.get().avatar
        colorFlag = SessionProvider.get().colorFlag
    })
    /**
     * Participants; starts empty, so group 2 has no child rows until a list is chosen.
     */
    var member = arrayListOf<MemberBean>()//参与人

    /**
     * Text for txtTypeIdentityValue. The one-argument updateScopeAndRole sets it to the category
     * name, "无" for a null name, or "" when no category is found. The two-argument form writes
     * "category-stage".
     */
    private var typeOrIdentity = ""//缓存业务类型或者审查级别

    //企业/机构信息列表
    private fun getMyOrganazitionAdapter(): StatusWrapper<CacheViewHolder> {
        return StatusWrapper<CacheViewHolder>().apply {
            client = object : AutoRefreshAdapter<CacheViewHolder, CreateCustomerOrganizationBean>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                    return CacheViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_create_customer_organization_type, parent, false))
                }

                override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                    // The bean is captured by the focus listener below, so the edit goes to the
                    // bean bound at this position at bind time.
                    val bean = get(position)
                    holder.containerView.findViewById<TextView>(R.id.txtCustomerOrganizationInfoNameKey).text = bean.name
                    holder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoNameValue).setText(bean.value)
                    val text = holder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoNameValue)
                    text.singleClick {
                    }
                    // Text is stored only when focus leaves the field; a value still being typed
                    // is not yet in the bean.
                    text.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {
                            bean.value = (view as EditText).editableText.toString().trim()
                        }
                    }
                    //按信息项限制输入长度
                    when (bean.name) {
                        "法定代表人" -> text.filters = arrayOf(InputFilter.LengthFilter(50))
                        "注册地址" -> text.filters = arrayOf(InputFilter.LengthFilter(100))
                        "注册电话" -> text.filters = arrayOf(InputFilter.LengthFilter(12))
                        "注册资本" -> text.filters = arrayOf(InputFilter.LengthFilter(20))
                        "统一社会\n信用代码" -> text.filters = arrayOf(InputFilter.LengthFilter(18))
                        "经营范围" -> text.filters = arrayOf(InputFilter.LengthFilter(1000))
                    }
                }
            }
        }
    }

    //更新委托身份
    fun updateSelectRole(roleIndex: Int, identificationBean: IdentificationBean) {
        customerBean.sourceRoleName = identificationBean.name
        customerBean.sourceRole = identificationBean.id
        changeHeader(0)
    }

    //更新业务范围,并刷新标签显示:单选
    fun updateScopeType(scopePosition: Int) {
        // The scope item is taken by position from scopeList.data. If data is null, the id and
        // type become null and the shown name becomes "".
        scopeList?.let {
            val bean = it.data?.get(scopePosition)
            customerBean.projectScope = bean?.id
            customerBean.projectScopeType = bean?.type
            projectTypeName = bean?.name ?: ""
            // The refresh redraws the scope value, the role row and the category label, which all
            // depend on projectScopeType.
            changeHeader(0)
        }
    }

    //更新业务类型,并刷新标签显示:单选
    fun updateScopeAndRole(category: Int) {
        // The category list is looked up from the scope already stored in
        // customerBean.projectScope, so updateScopeType must run first. For example, category 0
        // with a child named "A" stores that child's id and shows "A"; if no scope bean or child
        // is found, the id becomes null and the label "".
        scopeList?.let {
            isShowIdentity = true
            val projectCreateBean = ProjectCreateUtil.findProjectCreateBean(customerBean.projectScope, it)
            val child = projectCreateBean?.identificationBeen?.get(category)
            customerBean.projectCategory = child?.id
            // Three cases: no child gives "", a child with a null name gives "无", otherwise the
            // child's name.
            typeOrIdentity = if (child == null) "" else child.name ?: "无"
            changeHeader(0)
        }
    }

    //更新业务类型,以及审理程序,并刷新标签显示:单选
    fun updateScopeAndRole(category: Int, stage: Int) {
        scopeList?.let {
            isShowIdentity = true
            val projectCreateBean = ProjectCreateUtil.findProjectCreateBean(customerBean.projectScope, it)
            val child = projectCreateBean?.identificationBeen?.get(category)
            val trailStage = child?.trailStageLIst?.get(stage)
            customerBean.projectCategory = child?.id
            typeOrIdentity = if (child == null || trailStage == null) {
                ""
            } else {
                child.name + "-" + trailStage.name
            }
            customerBean.trialStage = trailStage?.id
            changeHeader(0)
            // isNullOrEmpty is true on a null receiver, so a missing stage or role list skips
            // this. When roles exist, the first one is chosen, which refreshes the header a second
            // time. Otherwise the previously chosen sourceRole stays.
            if (!trailStage?.sourceRoleList.isNullOrEmpty()) {
                trailStage?.sourceRoleList?.get(0)?.let {
                    updateSelectRole(0, it)
                }
            }
        }
    }

    /**
     * 用于搜索完成后,更新数据
     */
    fun setOrganizationData(t: OrganizationSearchBean) {
        customerBean.name = t.name
        customerBean.organizationSearchBean = t
        changeHeader(0)
    }

    /**
     * 用于删除客户搜索之后的信息
     */
    fun clearAllData() {
        customerBean.name = ""
        customerBean.organizationSearchBean = OrganizationSearchBean()
    }

    /**
     * The layout manager must already be a GridLayoutManager, or the cast throws when the adapter
     * is attached. Member avatar rows take 1 span and every other item 5, so with a 5-span grid
     * five people share a row while headers, contacts and footers fill a whole row.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (getItemViewType(position)) {
                    R.layout.item_project_perfect_member -> 1
                    else -> 5
                }
            }
        }
    }

    //设置孩子的数量
    override fun getChildrenCount(groupPosition: Int): Int {
        // Only groups 1, 2 and 4 have children, counted live from chargePerson, member and
        // contactsList. After changing one of those lists, the group has to be refreshed before
        // the count is used again.
        return when (groupPosition) {
            1 -> chargePerson.size
            2 -> member.size
            4 -> contactsList.size
            else -> 0
        }
    }

    /**
     * Fixed groups: 0 base info, 1 responsible persons, 2 participants, 3 remark, 4 contacts, 5
     * submit button.
     */
    override fun getGroupCount(): Int {
        return 6
    }

    /**
     * Every group has a header; groups 0, 3 and 5 consist of nothing but that header.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    /**
     * The add-contact footer exists only under contacts while there are fewer than 10. With 9
     * contacts it shows; adding the 10th makes this return false, so the form offers at most ten.
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return groupPosition == 4 && contactsList.size < 10//联系人不足10个时显示添加尾部
    }

    /**
     * Header view types are layout ids, which onViewHolderCreated and onBindHeaderViewHolder
     * switch on. Group 0 uses the develop or signing layout; the two have different view ids and
     * are handled in separate branches.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> {
                if (isDevelopCustomer) {
                    R.layout.header_develop_customer_base_info_customer_type
                } else {
                    R.layout.header_signing_customer_base_info
                }
            }
            1 -> R.layout.create_person_charge_item
            2 -> R.layout.create_participant_item
            3 -> R.layout.create_remark_item
            4 -> R.layout.create_project_header_item_space
            5 -> R.layout.header_new_color_create_buttom
            else -> 0
        }
    }

    /**
     * Returns the group position itself; the layouts used here come from the get*ViewType methods.
     */
    override fun getChildLayout(groupPosition: Int): Int {
        return groupPosition
    }

    override fun getFooterLayout(groupPosition: Int): Int {
        return groupPosition
    }

    override fun getHeaderLayout(groupPosition: Int): Int {
        return groupPosition
    }

    /**
     * Groups 1 and 2 share the member row layout, so onBindChildViewHolder tells them apart by
     * groupPosition. Group 4 uses the contact row layout.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            1 -> R.layout.item_project_perfect_member
            2 -> R.layout.item_project_perfect_member
            4 -> R.layout.child_customer_contacts
            else -> 0
        }
    }

    /**
     * Only group 4 has a footer type, matching hasFooter.
     */
    override fun getFooterViewType(groupPosition: Int): Int {
        return if (groupPosition == 4) {
            R.layout.create_new_color_footer_add__custom_fields
        } else {
            0
        }
    }

    /**
     * Returns whether a personal customer's name passes the region-prefix and organization-suffix
     * rules. customType "1" returns true at once and leaves the error flag untouched. A null name
     * stays valid. A name starting with any provenceNames entry fails with the region toast, and
     * the suffix test is not reached. A name ending with any origranzationEnd entry fails with the
     * organization toast.
     */
    fun checkPersonNameValid(): Boolean {
        // 企业/机构客户不需要检查
        if (customerBean.customType == "1") {
            return true
        }
        var isValid = true //是否有效
        customerBean.name?.let { name ->
            isValid = provenceNames.all { !name.startsWith(it) }
            if (isValid) {
                isValid = origranzationEnd.none { name.endsWith(it) }
                if (!isValid) {
                    ToastUtils.showToast("*自然人客户名称不能以【公司/机构/集团】结尾")
                }
            } else {
                ToastUtils.showToast("*自然人客户名称不能以一级行政区划地域名称开头")
            }
        }
        // The flag is set on every call and the header is refreshed too, so a cleared error label
        // shows at once.
        isErrorCustomerName = !isValid
        // Posting defers the header refresh until the current callback has returned; it often runs
        // from a focus-change listener while the list is being laid out.
        if (this::recyclerView.isInitialized) {
            recyclerView.post {
                changeHeader(0)
            }
        }
        return isValid
    }

    /**
     * Runs once per created holder and wires the click handlers and the static parts. Header state
     * that changes, such as the name, status, scope texts and error labels, is re-applied in
     * onBindHeaderViewHolder. Both header branches also set the personal/organization visibility
     * here, from customType at creation time.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            // Add-contact footer: appending to contactsList, contactsNameList and
            // contactsPhoneList in one step keeps the three lists aligned. changeChildren(4)
            // redraws the contact rows.
            R.layout.create_new_color_footer_add__custom_fields -> {//底部添加联系人按钮
                val iftAddCustomFields = holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomFields)
                iftAddCustomFields.text = "  ${mContext.getString(R.string.customer_add_contacts)}"
                iftAddCustomFields.setIcon(0, 14, R.string.icon_add)
                iftAddCustomFields.singleClick {
                    contactsList.add(ContactsInfoBean())
                    contactsNameList.add(false)
                    contactsPhoneList.add(false)
                    changeChildren(4)
                }
            }
            R.layout.create_participant_item -> {//参与人
                // The participant label carries no required marker and no error flag, and
                // participants are never checked on submit.
                holder.containerView.findViewById<TextView>(R.id.txtSourceLawyerKey).text = "参与人"
                holder.itemView.singleClick {
                    val context = mContext as BaseActivity
                    // The current member list goes into Params so the picker starts from the
                    // existing participants.
                    val params = Params("", "", "设置参与人", 7, false, member, false, false, false, false)
                    context.startActivityWithTransition(ProjectMemberActivity.open(mContext, params), 259)
                }
            }
            R.layout.create_person_charge_item -> {//负责人
                // This label is rebuilt in onBindHeaderViewHolder too, so the error state set by
                // checkCustomerBean through changeHeader(1) shows up there.
                holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey).text = getKeyString("负责人*", isErrorChargePerson)
                holder.itemView.singleClick {
                    val context = mContext as BaseActivity
                    // Same picker as participants, given chargePerson and a different mode number.
                    val params = Params("", "", "设置负责人", 1, false, chargePerson, false, false, false, false)
                    context.startActivityWithTransition(ProjectMemberActivity.open(mContext, params), 258)
                }
            }
            R.layout.create_remark_item -> {
                holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionKey).text = "备注"
                holder.itemView.singleClick {
                    val context = mContext as BaseActivity
                    // The current remark, or "" when null, is handed to the editor with a
                    // 500-character limit. Only onBindHeaderViewHolder shows the stored remark.
                    context.startActivityWithTransition(DescriptionActivity.open(mContext, customerBean.remark ?: "", "备注", "请输入备注信息", 500), 262)
                }
            }
            // Develop-customer header. The branch below depends on customType at creation time,
            // and onBindHeaderViewHolder repeats it on every refresh, so a changed type is
            // redrawn.
            R.layout.header_develop_customer_base_info_customer_type -> {
                //==========处理开发客户基本信息===========
                holder.containerView.findViewById<TextView>(R.id.txtCustomerTypeKey)
                    .text = getKeyString("${holder.containerView.findViewById<TextView>(R.id.txtCustomerTypeKey).context.getString(R.string.customer_type)}*", isErrorCustomerName)
                //独立处理客户名称(区分企业/机构还是个人)  点击整个更改客户类型项
                holder.containerView.findViewById<TextView>(R.id.txtCustomerTypeKey).singleClick {
                    // The old type is recorded before the type picker opens; it is compared with
                    // the returned type later.
                    cacheCustomType = customerBean.customType//记录上一次类型
                    (mContext as BaseActivity).startActivityWithTransition(CustomTypeActivity.open(mContext, customerBean.customType), 263)
                }
                //客户类型:客户名称+客户状态
                if (customerBean.customType == "2") {//是个人
                    holder.containerView.findViewById<TextView>(R.id.txtCustomerTypeValue).text = mContext.getString(R.string.personal)//显示个人
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.headerDevelopCustomerLLOrganization).visibility = View.GONE
                    holder.containerView.findViewById<Group>(R.id.groupPersonalDetailInfo).visibility = View.VISIBLE
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerName).visibility = View.GONE
                    //个人特有部分客户资料
                    holder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264)
                    }
                    // Losing focus stores the trimmed name and runs the personal-name rules at
                    // once, so the name label's error state updates before submit.
                    holder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.name = (view as EditText).editableText.toString().trim()
                            checkPersonNameValid()
                        }
                    }
                    //邮箱
                    holder.containerView.findViewById<EditText>(R.id.editPersonalEmail).singleClick {
                    }
                    holder.containerView.findViewById<EditText>(R.id.editPersonalEmail).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//支持自定义填充
                            customerBean.email = (view as EditText).editableText.toString().trim()
                        }
                    }
                    //家庭地址
                    holder.containerView.findViewById<EditText>(R.id.editPersonalAddress).singleClick {
                    }
                    holder.containerView.findViewById<EditText>(R.id.editPersonalAddress).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.personAddress = (view as EditText).editableText.toString().trim()
                        }
                    }
                    //身份证号码
                    holder.containerView.findViewById<EditText>(R.id.editPersonalIDCard).singleClick {
                    }
                    holder.containerView.findViewById<EditText>(R.id.editPersonalIDCard).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.personIDCard = (view as EditText).editableText.toString().trim()
                        }
                    }
                } else {//是企业
                    holder.containerView.findViewById<TextView>(R.id.txtCustomerTypeValue).text = mContext.getString(R.string.organization)//显示企业
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.headerDevelopCustomerLLOrganization).visibility = View.VISIBLE
                    holder.containerView.findViewById<Group>(R.id.groupPersonalDetailInfo).visibility = View.GONE
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerName).visibility = View.VISIBLE
                    //公司特有部分客户资料
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoPhoneValue), false)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoAddressValue), false)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoLawPersonValue), false)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoEmailValue), false)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue), false)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoRegisteredCapitalValue), false)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoBusinessScopeValue), false)
                    //点击不弹出键盘,而是进入企业或机构的搜索
                    holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264)
                    }
                    holder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264)
                    }
                }
                // Shared by both customer types; the error flag is set by submit or by the
                // personal-name check.
                holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey).text = getKeyString("客户名称*", isErrorCustomerName)//公用属性
                holder.containerView.findViewById<EditText>(R.id.editSourceValue).singleClick {
                }
                // The source field is stored on focus loss, like every other text field here.
                holder.containerView.findViewById<EditText>(R.id.editSourceValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                    if (!hasFocus) {//如果没搜索,直接有更新
                        customerBean.source = (view as EditText).editableText.toString().trim()
                    }
                }//合作资源
                holder.containerView.findViewById<TextView>(R.id.txtCustomerStatusKey).text = getKeyString("客户状态*", isErrorCustomerType)
                //===========客户状态==============
                holder.containerView.findViewById<TextView>(R.id.txtCustomerStatusKey).singleClick {//点击客户状态
                    // The status error flag is cleared as the picker opens, so the label returns
                    // to normal on the next header refresh.
                    isErrorCustomerType = false
                    (mContext as BaseActivity).startActivityWithTransition(SingleChoiceActivity.getIntent(mContext, "客户状态", if (isDevelopCustomer) {
                        "开发客户状态"
                    } else {
                        "签约客户状态"
                    }, customerBean.statusId ?: "0"), 256)
                }
                //===========客户标签==============
                holder.containerView.findViewById<LinearLayout>(R.id.layoutCustomerTag)
                    .singleClick {
                        (mContext as BaseActivity).startActivityForResult(CustomerTagActivity.newIntent(mContext, tags), 257)
                    }
            }
            R.layout.header_new_color_create_buttom -> {
                // checkCustomerBean returns true when it found and reported a problem. Only a
                // clean form reaches presenter.checkContactExist, which gets the name and the
                // contact list.
                holder.containerView.findViewById<Button>(R.id.btnSubmit)
                    .singleClick {
                        //新增客户前,先判断是否存在客户名字,以及客户下属联系人名字在系统里面是否存在
                        if (!checkCustomerBean()) {
                            presenter.checkContactExist(customerBean.name, contactsList)
                        }
                    }
            }
            // Signing-customer header: the same name, type, source and status handling as the
            // develop header, plus the scope, category, stage and source-role rows.
            R.layout.header_signing_customer_base_info -> {
                //==========处理签约客户基本信息===========
                holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerTypeKey).text =
                    getKeyString("${holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerTypeKey).context.getString(R.string.customer_type)}*", isErrorCustomerName)
                //独立处理客户名称(区分企业/机构还是个人)  点击整个更改客户类型项
                holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerTypeKey).singleClick {
                    cacheCustomType = customerBean.customType//记录上一次类型
                    (mContext as BaseActivity).startActivityWithTransition(CustomTypeActivity.open(mContext, customerBean.customType), 263)
                }
                //客户类型:客户名称+客户状态
                if (customerBean.customType == "2") {//是个人
                    holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerTypeValue).text = mContext.getString(R.string.personal)//显示个人
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.headerSigningDevelopCustomerLLOrganization).visibility = View.GONE
                    holder.containerView.findViewById<Group>(R.id.groupSignPersonalDetailInfo).visibility = View.VISIBLE
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftSigningCustomerName).visibility = View.GONE
                    //个人特有部分客户资料
                    holder.containerView.findViewById<EditText>(R.id.editSigningCustomerNameValue).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264)
                    }
                    holder.containerView.findViewById<EditText>(R.id.editSigningCustomerNameValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.name = (view as EditText).editableText.toString().trim()
                            checkPersonNameValid()
                        }
                    }
                    //个人地址
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalAddress).singleClick {
                    }
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalAddress).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.personAddress = (view as EditText).editableText.toString().trim()
                        }
                    }
                    //身份证号码
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalIDCard).singleClick {
                    }
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalIDCard).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.personIDCard = (view as EditText).editableText.toString().trim()
                        }
                    }
                    //邮箱
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalEmail).singleClick {
                    }
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalEmail).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.email = (view as EditText).editableText.toString().trim()
                        }
                    }
                } else {//是企业
                    holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerTypeValue).text = mContext.getString(R.string.organization)//显示企业
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.headerSigningDevelopCustomerLLOrganization).visibility = View.VISIBLE
                    holder.containerView.findViewById<Group>(R.id.groupSignPersonalDetailInfo).visibility = View.GONE
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftSigningCustomerName).visibility = View.VISIBLE
                    //公司特有部分客户资料
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoPhoneValue), false)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoAddressValue), false)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoLawPersonValue), false)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSignCustomerOrganizationInfoEmailValue), false)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoUnifiedSocialCreditCodeValue), false)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoRegisteredCapitalValue), false)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoBusinessScopeValue), false)
                    //点击不弹出键盘,而是进入企业或机构的搜索
                    holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerNameKey).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264)
                    }
                    holder.containerView.findViewById<EditText>(R.id.editSigningCustomerNameValue).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264)
                    }
                }
                holder.containerView.findViewById<EditText>(R.id.editSigningSourceValue).singleClick {

                }
                holder.containerView.findViewById<EditText>(R.id.editSigningSourceValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                    if (!hasFocus) {//如果没搜索,直接有更新
                        customerBean.source = (view as EditText).editableText.toString().trim()
                    }
                }//合作资源
                holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerNameKey).text = getKeyString("客户名称*", isErrorCustomerName)//公用属性
                //===========客户标签==============
                holder.containerView.findViewById<LinearLayout>(R.id.layoutSigningCustomerTag)
                    .singleClick {
                        (mContext as BaseActivity).startActivityForResult(CustomerTagActivity.newIntent(mContext, tags), 257)
                    }
                //========处理业务相关部分========
                holder.containerView.findViewById<Group>(R.id.typeIdentityGroup).visibility = View.GONE//初始设置为不可见
                holder.containerView.findViewById<TextView>(R.id.txtTypeProjectKey).singleClick {//点击业务范围
                    // Scope picker: clears the scope error flag and preselects the current
                    // projectScope, or "" when none is set.
                    isErrorProjectScope = false
                    (mContext as BaseActivity).startActivityWithTransition(SingleChoiceActivity.getIntent(mContext, "业务范围", "业务类型", customerBean.projectScope ?: ""), 260)
                }
                holder.containerView.findViewById<TextView>(R.id.txtTypeRoleKey).singleClick {
                }//委托身份
                // Category/stage picker; a tap does nothing until a scope has been chosen.
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey).singleClick {//业务类型(类型、审理级别):当业务范围确定才可以
                    if (customerBean.projectScope.isNullOrEmpty()) {
                        return@singleClick
                    }
                    isErrorProjectCategory = false
                    (mContext as BaseActivity).startActivityWithTransition(ScopeAndRoleActivity.open(mContext, customerBean.projectScope!!, scopeList?.data, customerBean.projectCategory, customerBean.trialStage), 261)
                }
                //===========客户状态==============
                holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerStatusKey).text = getKeyString("客户状态*", isErrorCustomerType)
                holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerStatusKey).singleClick {
                    isErrorCustomerType = false
                    (mContext as BaseActivity).startActivityWithTransition(SingleChoiceActivity.getIntent(mContext, "客户状态", "签约客户状态", customerBean.statusId ?: "0"), 256)
                }

            }
        }
    }

    /**
     * Handles one organization field of the develop header. The field is identified by et ==
     * et.findViewById(id): View.findViewById returns the view itself when its own id matches, so
     * each branch tests the view's id. With isSetText true, the input limit is set and the text is
     * filled from organizationSearchBean, or from email for the email field. With false, a focus
     * listener is installed that writes the text back.
     */
    private fun setEditTextInput(et: EditText, isSetText: Boolean) {
        et.singleClick {
            et.performClick()
        }
        if (isSetText) {
            // Phone example: numbers only, at most 12 characters, filled with regist_mobile from
            // the search result.
            if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoPhoneValue)) {
                et.inputType = InputType.TYPE_CLASS_NUMBER
                et.filters = arrayOf(InputFilter.LengthFilter(12))
                et.setText(customerBean.organizationSearchBean?.regist_mobile)

            } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoAddressValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(100))
                et.setText(customerBean.organizationSearchBean?.address)

            } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoEmailValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(20))
                et.setText(customerBean.email)

            } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoLawPersonValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(50))
                et.setText(customerBean.organizationSearchBean?.oper_name)

            } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(18))
                et.setText(customerBean.organizationSearchBean?.credit_no)

            } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoRegisteredCapitalValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(20))
                et.setText(customerBean.organizationSearchBean?.regist_capi)

            } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoBusinessScopeValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(1000))
                et.setText(customerBean.organizationSearchBean?.scope)

            }
        } else {
            // The organization values are written through organizationSearchBean?., so while that
            // bean is null these writes are dropped. Email is stored on customerBean itself.
            et.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                if (!hasFocus) {//如果没搜索,直接有更新
                    if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoPhoneValue)) {
                        //可选
                        customerBean.organizationSearchBean?.regist_mobile = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoAddressValue)) {
                        //可选
                        customerBean.organizationSearchBean?.address = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoEmailValue)) {
                        customerBean.email = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoLawPersonValue)) {
                        //可选
                        customerBean.organizationSearchBean?.oper_name = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue)) {
                        //可选
                        customerBean.organizationSearchBean?.credit_no = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoRegisteredCapitalValue)) {
                        //可选
                        customerBean.organizationSearchBean?.regist_capi = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editCustomerOrganizationInfoBusinessScopeValue)) {
                        //可选
                        customerBean.organizationSearchBean?.scope = (view as EditText).editableText.toString().trim()
                    }

                }
            }
        }

    }

    /**
     * Signing-header twin of setEditTextInput with the signing view ids. One difference: its email
     * limit is 50 characters where the develop version uses 20.
     */
    private fun setSigningEditTextInput(et: EditText, isSetText: Boolean) {
        et.singleClick {
            et.performClick()
        }
        if (isSetText) {
            if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoPhoneValue)) {
                et.inputType = InputType.TYPE_CLASS_NUMBER
                et.filters = arrayOf(InputFilter.LengthFilter(12))
                et.setText(customerBean.organizationSearchBean?.regist_mobile)

            } else if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoAddressValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(100))
                et.setText(customerBean.organizationSearchBean?.address)

            } else if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoLawPersonValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(50))
                et.setText(customerBean.organizationSearchBean?.oper_name)

            } else if (et == et.findViewById<EditText>(R.id.editSignCustomerOrganizationInfoEmailValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(50))
                et.setText(customerBean.email)

            } else if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoUnifiedSocialCreditCodeValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(18))
                et.setText(customerBean.organizationSearchBean?.credit_no)

            } else if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoRegisteredCapitalValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(20))
                et.setText(customerBean.organizationSearchBean?.regist_capi)

            } else if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoBusinessScopeValue)) {
                et.filters = arrayOf(InputFilter.LengthFilter(1000))
                et.setText(customerBean.organizationSearchBean?.scope)

            }
        } else {
            et.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                if (!hasFocus) {//如果没搜索,直接有更新
                    if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoPhoneValue)) {
                        customerBean.organizationSearchBean?.regist_mobile = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoAddressValue)) {
                        customerBean.organizationSearchBean?.address = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoLawPersonValue)) {
                        customerBean.organizationSearchBean?.oper_name = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editSignCustomerOrganizationInfoEmailValue)) {
                        customerBean.email = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoUnifiedSocialCreditCodeValue)) {
                        customerBean.organizationSearchBean?.credit_no = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoRegisteredCapitalValue)) {
                        customerBean.organizationSearchBean?.regist_capi = (view as EditText).editableText.toString().trim()
                    } else if (et == et.findViewById<EditText>(R.id.editSigningCustomerOrganizationInfoBusinessScopeValue)) {
                        customerBean.organizationSearchBean?.scope = (view as EditText).editableText.toString().trim()
                    }

                }
            }
        }

    }

    /**
     * Returns true on the first problem found, after showing a toast, setting its error flag and
     * refreshing the affected group. The order is name, status, responsible person, then for
     * signing customers the scope, then the personal-name rules. Signing customers are then
     * checked for category, and when projectScopeType is 1 also trial stage and source role.
     * Contacts come last. Only the first failure is reported per tap.
     */
    private fun checkCustomerBean(): Boolean {
        customerBean.organizationSearchBean?.let { LogUtils.i("==", "${it.regist_mobile}") }
        // isNullOrEmpty treats null and "" the same, so a name cleared through clearAllData fails
        // here.
        if (customerBean.name.isNullOrEmpty()) {
            ToastUtils.showToast("请输入客户名称")
            isErrorCustomerName = true
            changeHeader(0)
            return true
        } else if (customerBean.statusId.isNullOrEmpty()) {
            ToastUtils.showToast("请选择客户状态")
            isErrorCustomerType = true
            changeHeader(0)
            return true
        } else if (chargePerson.isEmpty()) {
            ToastUtils.showToast("请选择负责人")
            isErrorChargePerson = true
            changeHeader(1)
            return true
        } else if (!isDevelopCustomer && customerBean.projectScope.isNullOrEmpty()) {//业务范围  签约客户必填
            ToastUtils.showToast("请选择业务范围")
            isErrorProjectScope = true
            changeHeader(0)
            return true
        } else if (!checkPersonNameValid()) {//客户名称检查
            return true
        } else if (!isDevelopCustomer && (customerBean.projectCategory.isNullOrEmpty())) {//业务类型:签约客户必填
            ToastUtils.showToast("请选择业务类型")
            isErrorProjectCategory = true
            changeHeader(0)
            return true
        } else if (!isDevelopCustomer && customerBean.projectScopeType != null && customerBean.projectScopeType == 1 && customerBean.trialStage.isNullOrEmpty()) {//审查级别:诉讼项目必填
            ToastUtils.showToast("请选择业务类型")
            isErrorProjectCategory = true
            changeHeader(0)
            return true
        } else if (!isDevelopCustomer && customerBean.projectScopeType != null && customerBean.projectScopeType == 1 && customerBean.sourceRole.isNullOrEmpty()) {//委托身份:诉讼项目必填
            ToastUtils.showToast("请选择委托身份")
            isErrorAgentRole = true
            changeHeader(0)
            return true
        }
        // The return inside the inline forEachIndexed leaves checkCustomerBean itself, so only the
        // first incomplete contact is marked. For example, with contacts [complete, missing
        // phone], index 1 gets its phone flag, that child is refreshed and true is returned.
        contactsList.forEachIndexed { index, contactsInfoBean ->
            if (contactsInfoBean.contactName.isNullOrEmpty()) {
                ToastUtils.showToast("联系人不能为空")
                contactsNameList[index] = true
                changeChild(4, index)
                return true
            } else if (contactsInfoBean.contactPhone.isNullOrEmpty()) {
                ToastUtils.showToast("联系电话不能为空")
                contactsPhoneList[index] = true
                changeChild(4, index)
                return true
            }
        }
        return false
    }

    /**
     * Copies adapter state into customerBean and returns it. Each id list is cleared before
     * refilling, so calling this again does not duplicate entries. Type is 2 for develop and 3 for
     * signing, and the show range is fixed to team.
     */
    fun applyCustomerField(): CreateCustomerBean {

        customerBean.apply {
            type = if (isDevelopCustomer) 2 else 3//2:开发客户 3:签约客户
            this.contactInfos.clear()
            this.contactInfos.addAll(contactsList)
            labelIds.clear()
            tags.onEach {
                labelIds.add(it.id ?: "")
            }
            principalIds.clear()
            chargePerson.onEach {
                this.principalIds.add(it.id)
            }
            participantIds.clear()
            member.onEach {
                this.participantIds.add(it.id)
            }
            showRange = CustomerShowRange.TEAM.index//固定团队可见
        }
        return customerBean
    }

    /**
     * Re-applies every header that depends on state; it is what each changeHeader call redraws.
     * Selection is by view type, so both group 0 variants and the remark and responsible-person
     * headers are covered.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getHeaderViewType(groupPosition)) {
            R.layout.header_signing_customer_base_info -> {
                //客户类型:客户名称+客户状态
                if (customerBean.customType == "2") {//是个人
                    holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerTypeValue).text = mContext.getString(R.string.personal)//显示个人
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.headerSigningDevelopCustomerLLOrganization).visibility = View.GONE
                    holder.containerView.findViewById<Group>(R.id.groupSignPersonalDetailInfo).visibility = View.VISIBLE
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftSigningCustomerName).visibility = View.GONE

                    //个人特有部分客户资料
                    holder.containerView.findViewById<EditText>(R.id.editSigningCustomerNameValue).singleClick {
                    }
                    holder.containerView.findViewById<EditText>(R.id.editSigningCustomerNameValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.name = (view as EditText).editableText.toString().trim()
                            checkPersonNameValid()
                        }
                    }
                    //邮箱
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalEmail).singleClick { }
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalEmail).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.email = (view as EditText).editableText.toString().trim()
                        }
                    }
                    //个人地址
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalAddress).singleClick { }
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalAddress).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.personAddress = (view as EditText).editableText.toString().trim()
                        }
                    }
                    //身份证号码
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalIDCard).singleClick { }
                    holder.containerView.findViewById<EditText>(R.id.editSignPersonalIDCard).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.personIDCard = (view as EditText).editableText.toString().trim()
                        }
                    }
                } else {//是企业
                    holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerTypeValue).text = mContext.getString(R.string.organization)//显示企业
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.headerSigningDevelopCustomerLLOrganization).visibility = View.VISIBLE
                    holder.containerView.findViewById<Group>(R.id.groupSignPersonalDetailInfo).visibility = View.GONE
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftSigningCustomerName).visibility = View.VISIBLE

                    //公司特有部分客户资料
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoPhoneValue), true)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoAddressValue), true)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoLawPersonValue), true)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSignCustomerOrganizationInfoEmailValue), false)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoUnifiedSocialCreditCodeValue), true)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoRegisteredCapitalValue), true)
                    setSigningEditTextInput(holder.containerView.findViewById(R.id.editSigningCustomerOrganizationInfoBusinessScopeValue), true)

                    //点击不弹出键盘,而是进入企业或机构的搜索
                    holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerNameKey).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264)
                    }
                    holder.containerView.findViewById<EditText>(R.id.editSigningCustomerNameValue).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264)
                    }
                }
                //客户名称、客户状态
                holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerNameKey).text = getKeyString("客户名称*", isErrorCustomerName)
                holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerStatusKey).text = getKeyString("客户状态*", isErrorCustomerType)
                // Rebinding overwrites the name and source fields with the bean's values. Text
                // typed but not yet stored by a focus change is replaced by the stored value.
                holder.containerView.findViewById<EditText>(R.id.editSigningCustomerNameValue).setText(customerBean.name)
                holder.containerView.findViewById<EditText>(R.id.editSigningSourceValue).setText(customerBean.source)
                //获取标签集名称
                holder.containerView.findViewById<TagLayout>(R.id.txtSigningCustomerTagValue).adapter = tagTeamAdapter//标签列表
                holder.containerView.findViewById<TagLayout>(R.id.txtSigningCustomerTagValue).setOrientation(2)
                //客户状态
                holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerStatusValue).text = customerStatusName
                //业务类型或者审理级别的显示
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityValue).text = typeOrIdentity//初始化时候并没有值
                holder.containerView.findViewById<TextView>(R.id.txtTypeProjectKey).text = getKeyString(if (!isDevelopCustomer) {
                    "业务范围*"
                } else {
                    "业务范围"
                }, isErrorProjectScope)
                holder.containerView.findViewById<TextView>(R.id.txtTypeProjectValue).text = projectTypeName//业务范围
                // The category row stays hidden until a category has been chosen at least once.
                holder.containerView.findViewById<Group>(R.id.typeIdentityGroup).visibility =
                    if (isShowIdentity) View.VISIBLE else View.GONE//判断是否显示,如果范围确定了
                //设置委托人身份
                if (customerBean.projectScopeType == 1) {
                    holder.containerView.findViewById<Group>(R.id.typeRoleGroup).visibility = View.VISIBLE//判断是否显示,如果范围确定了
                    holder.containerView.findViewById<TextView>(R.id.txtTypeRoleKey).text = getKeyString(if (!isDevelopCustomer) {
                        "委托身份*"
                    } else {
                        "委托身份"
                    }, isErrorAgentRole)
                    holder.containerView.findViewById<TextView>(R.id.txtTypeRoleValue).text = customerBean.sourceRoleName
                } else {
                    holder.containerView.findViewById<Group>(R.id.typeRoleGroup).visibility = View.GONE//判断是否显示,如果范围确定了
                }
                //设置业务类型或类型/审理阶段
                holder.containerView.findViewById<TextView>(R.id.txtTypeIdentityKey).text = if (customerBean.projectScopeType == 1) {
                    getKeyString(if (!isDevelopCustomer) "类型/审理阶段*" else "类型/审理阶段", isErrorProjectCategory)
                } else {
                    getKeyString(if (!isDevelopCustomer) "业务类型*" else "业务类型", isErrorProjectCategory)
                }
            }
            // Develop header: name, status and source are redrawn from the bean. The type branch
            // is applied again with isSetText true, so the organization fields show the search
            // result.
            R.layout.header_develop_customer_base_info_customer_type -> {
                //==========处理开发客户基本信息===========
                holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey).text = getKeyString("客户名称*", isErrorCustomerName)
                holder.containerView.findViewById<TextView>(R.id.txtCustomerStatusKey).text = getKeyString("客户状态*", isErrorCustomerType)
                holder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).setText(customerBean.name)
                holder.containerView.findViewById<EditText>(R.id.editSourceValue).setText(customerBean.source)
                //客户类型:客户名称+客户状态
                if (customerBean.customType == "2") {//是个人
                    holder.containerView.findViewById<TextView>(R.id.txtCustomerTypeValue).text = mContext.getString(R.string.personal)//显示个人
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.headerDevelopCustomerLLOrganization).visibility = View.GONE
                    holder.containerView.findViewById<Group>(R.id.groupPersonalDetailInfo).visibility = View.VISIBLE
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerName).visibility = View.GONE

                    //个人特有部分客户资料
                    holder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).singleClick {
                    }
                    holder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.name = (view as EditText).editableText.toString().trim()
                            checkPersonNameValid()
                        }
                    }
                    //邮箱
                    holder.containerView.findViewById<EditText>(R.id.editPersonalEmail).singleClick { }
                    holder.containerView.findViewById<EditText>(R.id.editPersonalEmail).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.email = (view as EditText).editableText.toString().trim()
                        }
                    }
                    //家庭地址
                    holder.containerView.findViewById<EditText>(R.id.editPersonalAddress).singleClick {
                    }
                    holder.containerView.findViewById<EditText>(R.id.editPersonalAddress).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.personAddress = (view as EditText).editableText.toString().trim()
                        }
                    }
                    //身份证号码
                    holder.containerView.findViewById<EditText>(R.id.editPersonalIDCard).singleClick {
                    }
                    holder.containerView.findViewById<EditText>(R.id.editPersonalIDCard).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                        if (!hasFocus) {//如果没搜索,直接有更新
                            customerBean.personIDCard = (view as EditText).editableText.toString().trim()
                        }
                    }
                } else {//是企业
                    holder.containerView.findViewById<TextView>(R.id.txtCustomerTypeValue).text = mContext.getString(R.string.organization)//显示企业
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.headerDevelopCustomerLLOrganization).visibility = View.VISIBLE
                    holder.containerView.findViewById<Group>(R.id.groupPersonalDetailInfo).visibility = View.GONE
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerName).visibility = View.VISIBLE

                    //公司特有部分客户资料
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoPhoneValue), true)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoAddressValue), true)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoLawPersonValue), true)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoEmailValue), true)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue), true)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoRegisteredCapitalValue), true)
                    setEditTextInput(holder.containerView.findViewById(R.id.editCustomerOrganizationInfoBusinessScopeValue), true)

                    //点击不弹出键盘,而是进入企业或机构的搜索
                    holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264)
                    }
                    holder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264)
                    }
                }
                //客户状态
                holder.containerView.findViewById<TextView>(R.id.txtCustomerStatusValue).text = customerStatusName
                //客户标签
                holder.containerView.findViewById<TagLayout>(R.id.txtCustomerTagValue).adapter = tagTeamAdapter
                holder.containerView.findViewById<TagLayout>(R.id.txtCustomerTagValue).setOrientation(2)
            }
            R.layout.create_remark_item -> {
                holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionValue).text = customerBean.remark//备注
            }
            R.layout.create_person_charge_item -> {
                holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey).text = getKeyString("负责人*", isErrorChargePerson)
            }
        }
    }

    /**
     * Binds one contact row or one member avatar row. The focus listeners and the delete handler
     * capture childPosition at bind time, and each edit goes to contactsList at that index.
     */
    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.child_customer_contacts -> {
                val iftDelete = holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete)
                iftDelete.text = ""
                iftDelete.setIcon(0, 11, R.string.icon_delete)
                // The delete button is hidden while only one contact remains, so the list cannot
                // be emptied from the form.
                iftDelete.visibility = if (getChildrenCount(groupPosition) > 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                iftDelete.singleClick {//删除当前联系人
                    // The contact and both of its flags are removed at the same index to keep the
                    // lists aligned. notifyDataSetChanged then rebinds every row, so the captured
                    // positions are refreshed.
                    contactsList.removeAt(childPosition)
                    contactsNameList.removeAt(childPosition)//清空移除状态
                    contactsPhoneList.removeAt(childPosition)//清空移除状态
                    notifyDataSetChanged()
                }
                //联系人
                holder.containerView.findViewById<TextView>(R.id.txtContactsKey).text = getKeyString("联系人*", contactsNameList[childPosition])
                //联系电话
                holder.containerView.findViewById<TextView>(R.id.txtContactNumberKey).text =
                    getKeyString("联系电话*", contactsPhoneList[childPosition])
                // 初始化
                holder.containerView.findViewById<EditText>(R.id.editContactsValue).setText(contactsList[childPosition].contactName)
                holder.containerView.findViewById<EditText>(R.id.editContactsValue).singleClick {

                }
                holder.containerView.findViewById<EditText>(R.id.editContactsValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                    if (!hasFocus) {//如果没搜索,直接有更新
                        contactsList[childPosition].contactName = (view as EditText).editableText.toString().trim()
                    }
                }
                holder.containerView.findViewById<EditText>(R.id.editContactPhoneValue).setText(contactsList[childPosition].contactPhone)//联系电话
                holder.containerView.findViewById<EditText>(R.id.editContactPhoneValue).singleClick {

                }
                holder.containerView.findViewById<EditText>(R.id.editContactPhoneValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                    if (!hasFocus) {//如果没搜索,直接有更新
                        contactsList[childPosition].contactPhone = (view as EditText).editableText.toString().trim()
                    }
                }
                holder.containerView.findViewById<EditText>(R.id.editPositionValue).setText(contactsList[childPosition].position)//职务
                holder.containerView.findViewById<EditText>(R.id.editPositionValue).singleClick {

                }
                holder.containerView.findViewById<EditText>(R.id.editPositionValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                    if (!hasFocus) {//如果没搜索,直接有更新
                        contactsList[childPosition].position = (view as EditText).editableText.toString().trim()
                    }
                }
                holder.containerView.findViewById<EditText>(R.id.editOtherInfoValue).setText(contactsList[childPosition].otherInfo)//其它信息
                holder.containerView.findViewById<EditText>(R.id.editOtherInfoValue).singleClick {

                }
                holder.containerView.findViewById<EditText>(R.id.editOtherInfoValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                    if (!hasFocus) {//如果没搜索,直接有更新
                        contactsList[childPosition].otherInfo = (view as EditText).editableText.toString().trim()
                    }

                }
                // Length limits are set on every bind before the stored value is shown: 20 for the
                // identification number, 100 for email, address and mail address.
                holder.containerView.findViewById<EditText>(R.id.editIdentificationValue).filters = arrayOf(InputFilter.LengthFilter(20))//身份证号
                holder.containerView.findViewById<EditText>(R.id.editIdentificationValue).setText(contactsList[childPosition].identificationNumber)
                holder.containerView.findViewById<EditText>(R.id.editIdentificationValue).singleClick {

                }
                holder.containerView.findViewById<EditText>(R.id.editIdentificationValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                    if (!hasFocus) {//如果没搜索,直接有更新
                        contactsList[childPosition].identificationNumber = (view as EditText).editableText.toString().trim()
                    }

                }
                holder.containerView.findViewById<EditText>(R.id.editEmailValue).filters = arrayOf(InputFilter.LengthFilter(100))//(封顶100)邮箱
                holder.containerView.findViewById<EditText>(R.id.editEmailValue).setText(contactsList[childPosition].email)
                holder.containerView.findViewById<EditText>(R.id.editEmailValue).singleClick {

                }
                holder.containerView.findViewById<EditText>(R.id.editEmailValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                    if (!hasFocus) {//如果没搜索,直接有更新
                        contactsList[childPosition].email = (view as EditText).editableText.toString().trim()
                    }

                }
                holder.containerView.findViewById<EditText>(R.id.editAddressValue).filters = arrayOf(InputFilter.LengthFilter(100))//(封顶100)通讯地址
                holder.containerView.findViewById<EditText>(R.id.editAddressValue).setText(contactsList[childPosition].address)
                holder.containerView.findViewById<EditText>(R.id.editAddressValue).singleClick {

                }
                holder.containerView.findViewById<EditText>(R.id.editAddressValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                    if (!hasFocus) {//如果没搜索,直接有更新
                        contactsList[childPosition].address = (view as EditText).editableText.toString().trim()
                    }

                }
                holder.containerView.findViewById<EditText>(R.id.editExpressValue).filters = arrayOf(InputFilter.LengthFilter(100))//(封顶100)快递地址
                holder.containerView.findViewById<EditText>(R.id.editExpressValue).setText(contactsList[childPosition].mailAddress)
                holder.containerView.findViewById<EditText>(R.id.editExpressValue).singleClick {


                }
                holder.containerView.findViewById<EditText>(R.id.editExpressValue).onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus -> //失去焦点发生的事件
                    if (!hasFocus) {//如果没搜索,直接有更新
                        contactsList[childPosition].mailAddress = (view as EditText).editableText.toString().trim()
                    }

                }
            }
            // Groups 1 and 2 share this layout; the group position selects chargePerson or member,
            // and childPosition indexes that list.
            R.layout.item_project_perfect_member -> {
                when (groupPosition) {
                    1 -> {
                        val bean = chargePerson[childPosition]
                        LogUtils.e("msg", "chargePerson:${bean.username}")
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(bean)
                        holder.containerView.findViewById<TextView>(R.id.txtUsername).text = bean.username
                    }
                    2 -> {
                        val bean = member[childPosition]
                        LogUtils.e("msg", "member:${bean.username}")
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(bean)
                        holder.containerView.findViewById<TextView>(R.id.txtUsername).text = bean.username
                    }
                }
            }
        }
    }

    /**
     * Nothing to bind: the only footer, add-contact, gets its text, icon and click handler once in
     * onViewHolderCreated.
     */
    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
    }

}

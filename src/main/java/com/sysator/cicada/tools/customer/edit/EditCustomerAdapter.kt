/*
 * Drives the grouped list on the customer edit screen: a base-info header, a responsible-person
 * header with one avatar child per person, a participant header with one avatar child per
 * participant, a remark header and a submit-button header. The base-info header uses one of two
 * layouts, chosen by the develop/high-seas flags. `customerBean` is the working model. Assigning
 * `customerDetailBean` seeds it and the side lists. Text fields write back into it when they lose
 * focus. Pickers are started with request codes, and their results return through the public
 * update methods, which change state and call `changeHeader`. Submitting runs `checkCustomerBean`
 * before handing `customerBean` to the presenter.
 */
package com.sysator.cicada.tools.customer.edit

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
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
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.CreateCustomerBean
import com.sysator.cicada.tools.customer.CustomerDetailBean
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
import kotlinx.android.synthetic.main.create_member_item.*
import kotlinx.android.synthetic.main.create_person_charge_item.*
import kotlinx.android.synthetic.main.create_remark_item.*
import kotlinx.android.synthetic.main.header_develop_customer_base_info.*
import kotlinx.android.synthetic.main.header_develop_customer_base_info.view.*
import kotlinx.android.synthetic.main.header_edit_buttom.*
import kotlinx.android.synthetic.main.header_signing_customer_base_info.*
import kotlinx.android.synthetic.main.header_signing_customer_base_info.view.*
import kotlinx.android.synthetic.main.item_project_perfect_member.*

class EditCustomerAdapter(
    context: Context, private val presenter: EditCustomerContract.Presenter,
    private val isDevelopCustomer: Boolean, private val isHighSeasCustomer: Boolean
) : GroupedRecyclerViewAdapter(context) {

    // Working model that every field listener, picker result and submit step writes into. The
    // submit button passes this same instance to `presenter.createCustomer`.
    var customerBean = CreateCustomerBean()
    // Snapshot of `customType`, taken just before `CustomTypeActivity` is opened from either
    // base-info header. Only the value "2" renders as personal; this default renders as
    // organization.
    var cacheCustomType: String? = "1"
    // Set by `checkCustomerBean` when the name is empty. Every header-label build reads it,
    // including the customer-type label, so both labels get the same error formatting.
    var isErrorCustomerName = false
    // Set by `checkCustomerBean` when no status is chosen. Cleared again as soon as the user opens
    // the status picker.
    var isErrorCustomerType = false
    // Set by `checkCustomerBean` when `chargePerson` is empty. The responsible-person label reads
    // it both at creation and on every bind.
    var isErrorChargePerson = false
    // Seeds the form from a loaded customer. The setter replaces the contact, tag,
    // responsible-person and participant lists with the detail's contents. Label, principal and
    // participant ids are appended to whatever `customerBean` already holds. `checkCustomerBean`
    // rebuilds all three id lists from `tags`, `chargePerson` and `member` before submitting, so
    // the submitted ids come from those lists.
    var customerDetailBean = CustomerDetailBean()
        set(value) {
            field = value
            customerBean.name = value.name
            customerBean.source = value.source
            customerBean.statusId = value.statusId
            customerBean.remark = value.remark
            // A missing type falls back to 2. `checkCustomerBean` overwrites `type` anyway, based
            // on `isDevelopCustomer`.
            customerBean.type = value.type ?: 2
            customerBean.contactInfos = value.contactInfos
            value.labelInfos.forEach {
                customerBean.labelIds.add(it.id ?: "")
            }
            value.principalInfos.forEach {
                customerBean.principalIds.add(it.id)
            }
            value.participantInfos.forEach {
                customerBean.participantIds.add(it.id)
            }
            customerBean.projectScope = value.projectScope
            customerBean.projectCategory = value.projectInfo?.projectCategory
            customerBean.trialStage = value.projectInfo?.trialStageId
            customerBean.sourceRole = value.projectInfo?.sourceRole
            customerBean.projectScopeType = value.projectScopeType
            customerBean.email = value.email
            customerBean.personIDCard = value.personalIDCard
            customerBean.personAddress = value.personalAddress
            // `contactsList` is a separate list filled with the same contact objects. Validation
            // walks it, and submit copies it back into `customerBean.contactInfos`.
            contactsList.clear()
            contactsList.addAll(value.contactInfos)
            projectTypeName = value.projectTypeName
            contactsNameList.clear()
            contactsPhoneList.clear()
            // The inclusive range adds one flag per contact plus one: 2 contacts give 3 entries in
            // each list. Index i in these lists matches position i in `contactsList` during
            // validation.
            for (i in 0..value.contactInfos.size) {
                contactsNameList.add(false)
                contactsPhoneList.add(false)
            }
            // `tags` is refilled, and the same list is pushed into `tagTeamAdapter`. Both
            // base-info headers attach that adapter to their tag views on bind.
            with(tags) {
                clear()
                addAll(value.labelInfos)
                tagTeamAdapter.set(this)
            }
            customerStatusName = value.statusName ?: ""

            // Replaces the default session-user entry with the loaded principals. Group 1's child
            // count follows this list.
            with(chargePerson) {
                clear()
                addAll(value.principalInfos)
            }

            with(member) {
                clear()
                addAll(value.participantInfos)
            }
            // Develop customers never show a type/identity text. For others, the text is the
            // project name, or empty when either the project or its name is null.
            typeOrIdentity = if (isDevelopCustomer) "" else value.projectInfo?.name ?: ""
            customerBean.sourceRoleName = value.projectInfo?.sourceRoleName
        }
    // Contacts validated by `checkCustomerBean`. Its positions line up with `contactsNameList` and
    // `contactsPhoneList`.
    var contactsList = ArrayList<ContactsInfoBean>()
    var projectTypeName: String = ""
    var sourceRoleName: String = ""
    // Scope lookup data passed to `ProjectCreateUtil` and `ScopeAndRoleActivity`. Nothing in this
    // class assigns it, so it stays null until a caller sets it.
    var scopeList: ProjectCreateListBean? = null
    var isShowIdentity: Boolean = !isDevelopCustomer
    // Both flag lists start with one false entry. The setter resizes them, and validation sets the
    // entry at a failing contact's index to true.
    var contactsNameList = arrayListOf(false)
    var contactsPhoneList = arrayListOf(false)
    val tags = ArrayList<CustomerTagBean>()
    // Created on first access with `mContext`. A single instance serves both header layouts and is
    // refilled by the `customerDetailBean` setter.
    val tagTeamAdapter by lazy { MyCustomerTagAdapter(mContext) }
    var customerStatusName: String = ""
    // A new form starts with the logged-in user from `SessionProvider` as its only responsible
    // person, so the non-empty check passes without a selection. Assigning `customerDetailBean`
    // replaces this entry.
    var chargePerson = arrayListOf(MemberBean().apply {
        id = SessionProvider.get().userId
        username = SessionProvider.get().userName
        avatar = SessionProvider.get().avatar
        colorFlag = SessionProvider.get().colorFlag
    })
    // Participants shown as group 2 children. The participant picker receives this list as its
    // preselection.
    var member = ArrayList<MemberBean>()
    // Text of the type/identity value row in the signing header. It is written by the
    // `customerDetailBean` setter and by both `updateScopeAndRole` overloads, and is shown on the
    // next bind.
    private var typeOrIdentity = ""

    // Needs a `GridLayoutManager`; the unchecked cast throws for any other layout manager. The
    // lookup is attached once, when the adapter joins the RecyclerView.
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // member avatars take one of five columns, every other item a full row
        (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The width of 5 only fills a row when the grid's span count is 5. With that
                    // span count, five avatars share a row.
                    return if (getItemViewType(position) != R.layout.item_project_perfect_member) 5 else 1
                }
            }
    }

    override fun getHeaderLayout(groupPosition: Int): Int {
        return groupPosition
    }

    // Layout ids double as view types, and `onViewHolderCreated` and `onBindHeaderViewHolder`
    // switch on them. Example: a high-seas customer that is not a develop customer still gets the
    // develop layout for group 0, because either flag selects it.
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> if (isDevelopCustomer || isHighSeasCustomer)
                R.layout.header_develop_customer_base_info else R.layout.header_signing_customer_base_info
            1 -> R.layout.create_person_charge_item
            2 -> R.layout.create_member_item
            3 -> R.layout.create_remark_item
            4 -> R.layout.header_edit_buttom
            else -> 0
        }
    }

    // No group has a footer, and the footer bind does nothing.
    override fun hasFooter(groupPosition: Int): Boolean = false

    override fun getFooterLayout(groupPosition: Int): Int {
        return groupPosition
    }

    override fun getFooterViewType(groupPosition: Int): Int {
        return 0
    }

    // Must stay in step with `getHeaderViewType`, which maps groups 0–4 to layouts.
    override fun getGroupCount(): Int {
        return 5
    }

    // Only groups 1 and 2 have children: one per responsible person and one per participant. In
    // the default state, group 1 has one child (the session user) and group 2 has none.
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> chargePerson.size
            2 -> member.size
            else -> 0
        }
    }

    // Every group has a header, and the remark and submit rows are headers themselves.
    override fun hasHeader(groupPosition: Int): Boolean = true

    // One-time setup per created holder: static labels and click handlers. The handlers read
    // adapter fields when clicked, so they see the current state. Values and error-dependent
    // labels are refreshed again in `onBindHeaderViewHolder`.
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.create_member_item -> {
                holder.txtSourceLawyerKey.text = "参与人"
                // Opens the member picker with `type` 7, the current participants as the
                // preselection, and request code 259.
                holder.itemView.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                        ProjectMemberActivity.open(
                            mContext, Params(
                                title = "设置参与人", type = 7, selectedMember = member
                            )
                        ), 259
                    )
                }
            }

            R.layout.create_person_charge_item -> {
                // The label wording depends on `isHighSeasCustomer`. The text is built again on
                // bind, so a later change to `isErrorChargePerson` shows up.
                holder.txtProjectSponsorshipKey.text =
                    "${if (isHighSeasCustomer) "原负责人" else "负责人"}*".getKeyString(
                        isErrorChargePerson
                    )
                // Opens the member picker with `type` 1 and the current `chargePerson` list
                // preselected. The title uses the same high-seas wording as the label. The result
                // comes back under request code 258.
                holder.itemView.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                        ProjectMemberActivity.open(
                            mContext, Params(
                                title = "设置${if (isHighSeasCustomer) "原负责人" else "负责人"}",
                                type = 1, selectedMember = chargePerson
                            )
                        ), 258
                    )
                }
            }

            R.layout.create_remark_item -> {
                holder.txtProjectDescriptionKey.text = "备注"
                // Passes the current remark (null becomes ""), a title, a hint and a limit of 500
                // to `DescriptionActivity` under request code 262. The remark value text is filled
                // on bind.
                holder.itemView.singleClick {
                    (mContext as BaseActivity).startActivityWithTransition(
                        DescriptionActivity.open(
                            mContext, customerBean.remark ?: "", "备注", "请输入备注信息", 500
                        ), 262
                    )
                }
            }

            R.layout.header_develop_customer_base_info -> {
                // `groupCustomerBaseInfo` is hidden at creation. Later binds of this layout do not
                // change it.
                holder.groupCustomerBaseInfo.visibility = View.GONE
                // This label is formatted with `isErrorCustomerName`, the same flag as the name
                // label.
                holder.txtCustomerTypeKey.text =
                    holder.txtCustomerTypeKey.context.getString(R.string.customer_type)
                        .plus("*").getKeyString(isErrorCustomerName)

                holder.txtCustomerTypeKey.singleClick {
                    // Snapshots the current type into `cacheCustomType` before launching the type
                    // picker, which gets request code 263.
                    cacheCustomType = customerBean.customType
                    (mContext as BaseActivity).startActivityWithTransition(
                        CustomTypeActivity.open(mContext, customerBean.customType), 263
                    )
                }

                // The value "2" selects the personal layout: organization block hidden, personal
                // fields shown, name icon hidden. Any other value, null included, selects the
                // organization layout. Bind repeats this choice, because the type can change after
                // the holder is created.
                if (customerBean.customType.equals("2")) {
                    holder.txtCustomerTypeValue.text = mContext.getString(R.string.personal)
                    holder.headerDevelopCustomerLLOrganization.visibility = View.GONE
                    holder.groupPersonalDetailInfo.visibility = View.VISIBLE
                    holder.iftCustomerName.visibility = View.GONE

                    // Tapping makes the field focusable and focuses it. Its text reaches
                    // `customerBean` only through the focus listener below, that is, only when the
                    // field loses focus.
                    holder.editCustomerNameValue.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editCustomerNameValue.setOnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus) {
                            customerBean.name = holder.editCustomerNameValue.editableText.toString().trim()
                        }
                    }

                    // Email, address and ID card follow the same pattern as the name field: tap to
                    // focus, then store the trimmed text in `customerBean` when focus leaves.
                    holder.editPersonalEmail.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editPersonalEmail.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.email = s.editableText.toString().trim()
                        }
                    }

                    holder.editPersonalAddress.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editPersonalAddress.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.personAddress = s.editableText.toString().trim()
                        }
                    }

                    holder.editPersonalIDCard.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editPersonalIDCard.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.personIDCard = s.editableText.toString().trim()
                        }
                    }
                } else {
                    // Organization layout: the organization block is visible and the personal
                    // details are hidden.
                    holder.txtCustomerTypeValue.text = mContext.getString(R.string.organization)
                    holder.headerDevelopCustomerLLOrganization.visibility = View.VISIBLE
                    holder.groupPersonalDetailInfo.visibility = View.GONE
                    holder.iftCustomerName.visibility = View.VISIBLE

                    // Called with `false`, `setEditTextInput` only attaches tap-to-focus and
                    // installs an empty focus listener. Limits and text are applied on bind, where
                    // the same fields are passed with `true`.
                    setEditTextInput(holder.editCustomerOrganizationInfoPhoneValue, false)
                    setEditTextInput(holder.editCustomerOrganizationInfoAddressValue, false)
                    setEditTextInput(holder.editCustomerOrganizationInfoLawPersonValue, false)
                    setEditTextInput(holder.editCustomerOrganizationInfoEmailValue, false)
                    setEditTextInput(
                        holder.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue, false
                    )
                    setEditTextInput(holder.editCustomerOrganizationInfoRegisteredCapitalValue, false)
                    setEditTextInput(holder.editCustomerOrganizationInfoBusinessScopeValue, false)

                    // Both the name label and the name field open the organization search under
                    // request code 264. An organization's name arrives through
                    // `setOrganizationData` rather than by typing into the name field.
                    holder.txtCustomerNameKey.singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(
                            OrganizationSearchActivity.open(mContext), 264
                        )
                    }
                    holder.editCustomerNameValue.singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(
                            OrganizationSearchActivity.open(mContext), 264
                        )
                    }
                }

                // Built with the current error flag. Bind rebuilds it, which is how a failed check
                // becomes visible.
                holder.txtCustomerNameKey.text =
                    "客户名称*".getKeyString(isErrorCustomerName)

                holder.editSourceValue.singleClick {
                    it.isFocusable = true
                    it.isFocusableInTouchMode = true
                    it.requestFocus()
                }
                // The trimmed source text is stored only when the field loses focus.
                holder.editSourceValue.setOnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        val s = v as EditText
                        customerBean.source = s.editableText.toString().trim()
                    }
                }

                holder.txtCustomerStatusKey.text =
                    "客户状态*".getKeyString(isErrorCustomerType)
                // Clears the status error before launching the picker with the current `statusId`,
                // or "0" when it is null, under request code 256. The develop and signing headers
                // pass different third arguments to `SingleChoiceActivity`.
                holder.txtCustomerStatusKey.singleClick {
                    isErrorCustomerType = false
                    (mContext as BaseActivity).startActivityWithTransition(
                        SingleChoiceActivity.getIntent(
                            mContext, "客户状态", "开发客户状态", customerBean.statusId ?: "0"
                        ), 256
                    )
                }

                // Unlike the other pickers, this uses plain `startActivityForResult`, passing the
                // current `tags` under request code 257.
                holder.layoutCustomerTag.singleClick {
                    (mContext as BaseActivity).startActivityForResult(
                        CustomerTagActivity.newIntent(mContext, tags), 257
                    )
                }
            }

            R.layout.header_edit_buttom -> {
                holder.btnSubmit.singleClick {
                    // `checkCustomerBean` returns true on failure. In that case nothing is sent,
                    // and the flagged header has already been refreshed.
                    if (checkCustomerBean()) {
                        return@singleClick
                    }
                    // Sends the same `customerBean` instance, after `checkCustomerBean` has
                    // rebuilt its type, contacts, label ids and member ids.
                    presenter.createCustomer(customerBean)
                }
            }

            R.layout.header_signing_customer_base_info -> {
                // `groupSigningCustomerBaseInfo` is hidden at creation. Later binds of this layout
                // do not change it.
                holder.groupSigningCustomerBaseInfo.visibility = View.GONE
                holder.txtSigningCustomerTypeKey.text =
                    holder.txtSigningCustomerTypeKey.context.getString(R.string.customer_type)
                        .plus("*").getKeyString(isErrorCustomerName)

                holder.txtSigningCustomerTypeKey.singleClick {
                    cacheCustomType = customerBean.customType
                    (mContext as BaseActivity).startActivityWithTransition(
                        CustomTypeActivity.open(mContext, customerBean.customType), 263
                    )
                }

                // Same personal/organization split as the develop header, applied to the signing
                // views. Bind repeats it.
                if (customerBean.customType.equals("2")) {
                    holder.txtSigningCustomerTypeValue.text = mContext.getString(R.string.personal)
                    holder.headerSigningDevelopCustomerLLOrganization.visibility = View.GONE
                    holder.groupSignPersonalDetailInfo.visibility = View.VISIBLE
                    holder.iftSigningCustomerName.visibility = View.GONE

                    holder.editSigningCustomerNameValue.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editSigningCustomerNameValue.setOnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus) {
                            customerBean.name =
                                holder.editSigningCustomerNameValue.editableText.toString().trim()
                        }
                    }

                    holder.editSignPersonalEmail.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editSignPersonalEmail.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.email = s.editableText.toString().trim()
                        }
                    }

                    holder.editSignPersonalAddress.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editSignPersonalAddress.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.personAddress = s.editableText.toString().trim()
                        }
                    }

                    holder.editSignPersonalIDCard.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editSignPersonalIDCard.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.personIDCard = s.editableText.toString().trim()
                        }
                    }
                } else {
                    holder.txtSigningCustomerTypeValue.text =
                        mContext.getString(R.string.organization)
                    holder.headerSigningDevelopCustomerLLOrganization.visibility = View.VISIBLE
                    holder.groupSignPersonalDetailInfo.visibility = View.GONE
                    holder.iftSigningCustomerName.visibility = View.VISIBLE

                    // Signing fields go through `setSigningEditTextInput`, whose limits differ
                    // from the develop variant only for email.
                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoPhoneValue, false
                    )
                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoAddressValue, false
                    )
                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoLawPersonValue, false
                    )
                    setSigningEditTextInput(
                        holder.editSignCustomerOrganizationInfoEmailValue, false
                    )
                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoUnifiedSocialCreditCodeValue, false
                    )
                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoRegisteredCapitalValue, false
                    )
                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoBusinessScopeValue, false
                    )

                    holder.txtSigningCustomerNameKey.singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(
                            OrganizationSearchActivity.open(mContext), 264
                        )
                    }
                    holder.editSigningCustomerNameValue.singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(
                            OrganizationSearchActivity.open(mContext), 264
                        )
                    }
                }

                holder.editSigningSourceValue.singleClick {
                    it.isFocusable = true
                    it.isFocusableInTouchMode = true
                    it.requestFocus()
                }
                holder.editSigningSourceValue.setOnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        val s = v as EditText
                        customerBean.source = s.editableText.toString().trim()
                    }
                }

                holder.layoutSigningCustomerTag.singleClick {
                    (mContext as BaseActivity).startActivityForResult(
                        CustomerTagActivity.newIntent(mContext, tags), 257
                    )
                }

                // Hidden at creation. Every bind of this header makes it visible again.
                holder.typeIdentityGroup.visibility = View.GONE
                // The business-type picker opens only when `projectScope` is non-null and
                // non-empty. The scope string is passed to it under request code 260.
                holder.txtTypeProjectKey.singleClick {
                    customerBean.projectScope?.let {
                        if (it.isNotEmpty()) {
                            (mContext as BaseActivity).startActivityWithTransition(
                                SingleChoiceActivity.getIntent(
                                    mContext, "业务类型", "业务类型", it
                                ), 260
                            )
                        }
                    }
                }

                //设置圈子和角色参数
                holder.txtTypeIdentityKey.singleClick {
                    // A null `projectScope` makes the tap do nothing. Otherwise the scope,
                    // `scopeList`'s data (possibly null), and the current category and trial stage
                    // go to `ScopeAndRoleActivity` under request code 261.
                    if (customerBean.projectScope != null) {
                        (mContext as BaseActivity).startActivityWithTransition(
                            ScopeAndRoleActivity.open(
                                mContext,
                                customerBean.projectScope!!,
                                scopeList?.data,
                                customerBean.projectCategory,
                                customerBean.trialStage
                            ), 261
                        )
                    }
                }

                holder.txtTypeRoleKey.singleClick {
                    // No picker opens here. The trial-stage bean is looked up from the current
                    // scope, category and stage, and its role list is read.
                    val trialStage = ProjectCreateUtil
                        .getProjectCreateTrialStageBean(
                            customerBean.projectScope, customerBean.projectCategory,
                            customerBean.trialStage, scopeList
                        )?.sourceRoleList
                    // Picks the first role directly: with roles [A, B], a tap selects A. A null or
                    // empty list leaves the role unchanged.
                    if (!trialStage.isNullOrEmpty()) {
                        updateSelectRole(trialStage[0])
                    }
                }

                holder.txtSigningCustomerStatusKey.text =
                    "客户状态*".getKeyString(isErrorCustomerType)
                // Same flow as the develop status row, but with the signing list key.
                holder.txtSigningCustomerStatusKey.singleClick {
                    isErrorCustomerType = false
                    (mContext as BaseActivity).startActivityWithTransition(
                        SingleChoiceActivity.getIntent(
                            mContext, "客户状态", "签约客户状态", customerBean.statusId ?: "0"
                        ), 256
                    )
                }
            }
        }
    }

    // Rewrites the visible values from adapter state on every bind, so any `changeHeader` call
    // shows the latest `customerBean`, error flags and picker results.
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        when (getHeaderViewType(groupPosition)) {
            R.layout.header_develop_customer_base_info -> {
                // Rebuilding the labels here is what makes the error flags set by
                // `checkCustomerBean` appear.
                holder.txtCustomerNameKey.text =
                    "客户名称*".getKeyString(isErrorCustomerName)
                holder.txtCustomerStatusKey.text =
                    "客户状态*".getKeyString(isErrorCustomerType)


                // `setText` replaces the field contents with the stored values on each bind. Text
                // only reaches the store through the focus listeners.
                holder.editCustomerNameValue.setText(customerBean.name)
                holder.editSourceValue.setText(customerBean.source)
                holder.editPersonalAddress.setText(customerBean.personAddress)
                holder.editPersonalIDCard.setText(customerBean.personIDCard)
                holder.editPersonalEmail.setText(customerBean.email)

                holder.txtCustomerStatusValue.text = customerStatusName
                // Tag chips come from the shared `tagTeamAdapter`, which the `customerDetailBean`
                // setter keeps filled.
                holder.txtCustomerTagValue.setAdapter(tagTeamAdapter)
                holder.txtCustomerTagValue.setOrientation(2)

                // Repeats the creation-time branch, because the type may have changed since the
                // holder was created. `setOnFocusChangeListener` replaces any listener set earlier
                // on the same view.
                if (customerBean.customType.equals("2")) {
                    holder.txtCustomerTypeValue.text = mContext.getString(R.string.personal)
                    holder.headerDevelopCustomerLLOrganization.visibility = View.GONE
                    holder.groupPersonalDetailInfo.visibility = View.VISIBLE
                    holder.iftCustomerName.visibility = View.GONE

                    holder.editCustomerNameValue.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editCustomerNameValue.setOnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus) {
                            customerBean.name = holder.editCustomerNameValue.editableText.toString().trim()
                        }
                    }

                    holder.editPersonalEmail.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editPersonalEmail.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.email = s.editableText.toString().trim()
                        }
                    }

                    holder.editPersonalAddress.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editPersonalAddress.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.personAddress = s.editableText.toString().trim()
                        }
                    }

                    holder.editPersonalIDCard.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editPersonalIDCard.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.personIDCard = s.editableText.toString().trim()
                        }
                    }
                } else {
                    holder.txtCustomerTypeValue.text = mContext.getString(R.string.organization)
                    holder.headerDevelopCustomerLLOrganization.visibility = View.VISIBLE
                    holder.groupPersonalDetailInfo.visibility = View.GONE
                    holder.iftCustomerName.visibility = View.VISIBLE

                    // Called with `true`, this fills each organization field from
                    // `organizationSearchBean` (email from `customerBean.email`) and applies its
                    // length limit.
                    setEditTextInput(holder.editCustomerOrganizationInfoPhoneValue, true)
                    setEditTextInput(holder.editCustomerOrganizationInfoAddressValue, true)
                    setEditTextInput(holder.editCustomerOrganizationInfoLawPersonValue, true)
                    setEditTextInput(holder.editCustomerOrganizationInfoEmailValue, true)
                    setEditTextInput(
                        holder.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue, true
                    )
                    setEditTextInput(holder.editCustomerOrganizationInfoRegisteredCapitalValue, true)
                    setEditTextInput(holder.editCustomerOrganizationInfoBusinessScopeValue, true)

                    holder.txtCustomerNameKey.singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(
                            OrganizationSearchActivity.open(mContext), 264
                        )
                    }
                    holder.editCustomerNameValue.singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(
                            OrganizationSearchActivity.open(mContext), 264
                        )
                    }

                }
            }

            R.layout.header_signing_customer_base_info -> {
                // In the signing header, the personal address, ID card and email texts are filled
                // only in the personal branch. The name and source are filled for both types
                // further down.
                if (customerBean.customType.equals("2")) {
                    holder.txtSigningCustomerTypeValue.text = mContext.getString(R.string.personal)
                    holder.headerSigningDevelopCustomerLLOrganization.visibility = View.GONE
                    holder.groupSignPersonalDetailInfo.visibility = View.VISIBLE
                    holder.iftSigningCustomerName.visibility = View.GONE

                    holder.editSignPersonalAddress.setText(customerBean.personAddress)
                    holder.editSignPersonalIDCard.setText(customerBean.personIDCard)
                    holder.editSignPersonalEmail.setText(customerBean.email)

                    holder.editSigningCustomerNameValue.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editSigningCustomerNameValue.setOnFocusChangeListener { _, hasFocus ->
                        if (!hasFocus) {
                            customerBean.name =
                                holder.editSigningCustomerNameValue.editableText.toString().trim()
                        }
                    }

                    holder.editSignPersonalEmail.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editSignPersonalEmail.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.email = s.editableText.toString().trim()
                        }
                    }

                    holder.editSignPersonalAddress.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editSignPersonalAddress.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.personAddress = s.editableText.toString().trim()
                        }
                    }

                    holder.editSignPersonalIDCard.singleClick {
                        it.isFocusable = true
                        it.isFocusableInTouchMode = true
                        it.requestFocus()
                    }
                    holder.editSignPersonalIDCard.setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val s = v as EditText
                            customerBean.personIDCard = s.editableText.toString().trim()
                        }
                    }
                } else {
                    // Organization branch for the signing header. The fields are filled from the
                    // stored search result, as in the develop header.
                    holder.txtSigningCustomerTypeValue.text =
                        mContext.getString(R.string.organization)
                    holder.headerSigningDevelopCustomerLLOrganization.visibility = View.VISIBLE
                    holder.groupSignPersonalDetailInfo.visibility = View.GONE
                    holder.iftSigningCustomerName.visibility = View.VISIBLE

                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoPhoneValue, true
                    )
                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoAddressValue, true
                    )
                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoLawPersonValue, true
                    )
                    setSigningEditTextInput(
                        holder.editSignCustomerOrganizationInfoEmailValue, true
                    )
                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoUnifiedSocialCreditCodeValue, true
                    )
                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoRegisteredCapitalValue, true
                    )
                    setSigningEditTextInput(
                        holder.editSigningCustomerOrganizationInfoBusinessScopeValue, true
                    )

                    holder.txtSigningCustomerNameKey.singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(
                            OrganizationSearchActivity.open(mContext), 264
                        )
                    }
                    holder.editSigningCustomerNameValue.singleClick {
                        (mContext as BaseActivity).startActivityWithTransition(
                            OrganizationSearchActivity.open(mContext), 264
                        )
                    }

                }

                holder.txtSigningCustomerNameKey.text =
                    "客户名称*".getKeyString(isErrorCustomerName)
                holder.txtSigningCustomerStatusKey.text =
                    "客户状态*".getKeyString(isErrorCustomerType)

                // The name shows whatever `setOrganizationData`, the `customerDetailBean` setter
                // or a focus-out last stored.
                holder.editSigningCustomerNameValue.setText(customerBean.name)
                holder.editSigningSourceValue.setText(customerBean.source)
                holder.txtSigningCustomerTagValue.setAdapter(tagTeamAdapter)
                holder.txtSigningCustomerTagValue.setOrientation(2)

                holder.txtSigningCustomerStatusValue.text = customerStatusName

                // `typeOrIdentity` and `projectTypeName` are updated by `updateScopeAndRole` and
                // shown here.
                holder.txtTypeIdentityValue.text = typeOrIdentity
                holder.txtTypeProjectValue.text = projectTypeName

                holder.typeIdentityGroup.visibility = View.VISIBLE

                // `projectScopeType` 1 relabels the type row and shows the role row with
                // `sourceRoleName`. Any other value, null included, hides the role row and uses
                // the business-type label.
                if (customerBean.projectScopeType != 1){
                    holder.txtTypeIdentityKey.text = "业务类型"
                    holder.typeRoleGroup.visibility = View.GONE
                }else{
                    holder.txtTypeIdentityKey.text = "类型/审理阶段"
                    holder.typeRoleGroup.visibility = View.VISIBLE
                    holder.txtTypeRoleKey.text = "委托身份"
                    holder.txtTypeRoleValue.text = customerBean.sourceRoleName
                }
            }

            // Only the label needs rebinding; the avatars are child rows.
            R.layout.create_person_charge_item -> {
                holder.txtProjectSponsorshipKey.text =
                    "${if (isHighSeasCustomer) "原负责人" else "负责人"}*".getKeyString(
                        isErrorChargePerson
                    )
            }
            R.layout.create_remark_item -> {
                // A null remark leaves the value text empty.
                holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionValue).text = customerBean.remark
            }
        }
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {

    }

    override fun getChildLayout(groupPosition: Int): Int {
        return groupPosition
    }

    // Both member groups use the avatar layout, which the span lookup gives a width of 1.
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            1, 2 -> R.layout.item_project_perfect_member
            else -> 0
        }
    }

    override fun onBindChildViewHolder(
        holder: CacheViewHolder, groupPosition: Int, childPosition: Int
    ) {
        // `childPosition` indexes `chargePerson` for group 1 and `member` for group 2, the same
        // lists whose sizes `getChildrenCount` reports.
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_project_perfect_member -> when (groupPosition) {
                1 -> {
                    chargePerson[childPosition].let { member ->
                        LogUtils.e("msg", "chargePerson:${member.username}")
                        // The avatar is loaded from the `MemberBean` through `loadAvatar`, and the
                        // username is written next to it.
                        holder.iftAvatar.loadAvatar(member)
                        holder.txtUsername.text = member.username
                    }
                }
                2 -> {
                    member[childPosition].let { member ->
                        LogUtils.e("msg", "member:${member.username}")
                        holder.iftAvatar.loadAvatar(member)
                        holder.txtUsername.text = member.username
                    }
                }
            }
        }
    }

    // Resets the name and organization data without calling `changeHeader`. The fields keep their
    // text until the header is bound again.
    fun clearAllData(){
        customerBean.name = ""
        customerBean.organizationSearchBean = OrganizationSearchBean()
    }

    // Stores the search result and its name, then refreshes header 0. That bind runs the
    // organization branch, which fills the organization fields from this bean.
    fun setOrganizationData(it: OrganizationSearchBean) {
        customerBean.name = it.name
        customerBean.organizationSearchBean = it
        changeHeader(0)
    }

    // Finds the project-create bean for the current scope in `scopeList` and takes the
    // identification at `scopePosition`. The `let` follows a plain `.let`, so it also runs when
    // the lookup yields null.
    fun updateScopeAndRole(scopePosition: Int) {
        isShowIdentity = true
        val projectCreateBean = ProjectCreateUtil.findProjectCreateBean(
            customerBean.projectScope, scopeList
        )
        projectCreateBean?.identificationBeen?.get(scopePosition).let {
            projectTypeName = projectCreateBean?.name ?: ""
            customerBean.projectCategory = it?.id
            // A found identification with no name shows the fixed placeholder text. A missing
            // identification clears the text, and `projectCategory` becomes null.
            typeOrIdentity = if (it != null) it.name ?: "无" else ""
            changeHeader(0)
        }
    }

    // Two-level selection: the identification at `scopePosition`, then its trial stage at
    // `rolePosition`. Both `let` blocks also run on null.
    fun updateScopeAndRole(scopePosition: Int, rolePosition: Int) {
        isShowIdentity = true
        val projectCreateBean = ProjectCreateUtil.findProjectCreateBean(
            customerBean.projectScope, scopeList
        )
        projectCreateBean?.identificationBeen?.get(scopePosition).let { identificationBeen ->
            identificationBeen?.trailStageLIst?.get(rolePosition).let {
                projectTypeName = projectCreateBean?.name ?: ""
                customerBean.projectCategory = identificationBeen?.id
                // Identification "A" with stage "B" gives "A-B". If either is missing, the text is
                // empty.
                typeOrIdentity = if (identificationBeen != null && it != null) {
                    identificationBeen.name + "-" + it.name
                } else {
                    ""
                }
                // The stage id is stored before any role is chosen, so `updateSelectRole` and the
                // role row see the new stage.
                customerBean.trialStage = it?.id
                changeHeader(0)
                // When the chosen stage has roles, the first one is selected automatically, and
                // that refreshes header 0 a second time.
                if (!it?.sourceRoleList.isNullOrEmpty() && it != null) {
                    it.sourceRoleList?.get(0)?.let { role -> updateSelectRole(role) }
                }
            }
        }
    }

    // Stores the role's name and id and refreshes header 0, where the name appears in the role row
    // when `projectScopeType` is 1. Called by the role row tap and by the automatic selection
    // above.
    fun updateSelectRole(identificationBean: IdentificationBean) {
        customerBean.sourceRoleName = identificationBean.name
        customerBean.sourceRole = identificationBean.id
        changeHeader(0)
    }

    //校验客户信息并整理提交数据，校验不通过时返回true
    private fun checkCustomerBean(): Boolean {
        if (customerBean.name.isNullOrEmpty()) {
            ToastUtils.showToast("请输入客户名称")
            isErrorCustomerName = true
            changeHeader(0)
            return true
        }
        if (customerBean.statusId.isNullOrEmpty()) {
            ToastUtils.showToast("请选择客户状态")
            isErrorCustomerType = true
            changeHeader(0)
            return true
        }
        if (chargePerson.isEmpty()) {
            ToastUtils.showToast("请选择${if (isHighSeasCustomer) "原负责人" else "负责人"}")
            isErrorChargePerson = true
            // The responsible-person label lives in group 1's header, so only that header is
            // refreshed.
            changeHeader(1)
            return true
        } else {
            // `index` follows the position in `contactsList`, so the flag set for a failing
            // contact lines up with it. Contacts loaded by `customerDetailBean` always have a
            // slot, because the setter creates size+1 flags.
            var index = 0
            contactsList.forEach {
                if (it.contactName.isNullOrEmpty()) {
                    ToastUtils.showToast("联系人不能为空")
                    contactsNameList[index] = true
                    changeChild(4, index)
                    return true
                }
                if (it.contactPhone.isNullOrEmpty()) {
                    ToastUtils.showToast("联系电话不能为空")
                    contactsPhoneList[index] = true
                    changeChild(4, index)
                    return true
                }
                index++
            }
        }

        // The type is chosen here, not taken from the loaded value: 2 for develop customers, 3
        // otherwise, high-seas included.
        customerBean.type = if (isDevelopCustomer) 2 else 3

        // `contactInfos` is rebuilt from the validated `contactsList`.
        customerBean.contactInfos.clear()
        customerBean.contactInfos.addAll(contactsList)

        customerBean.labelIds.clear()
        // A tag with a null id contributes "" to `labelIds`.
        tags.forEach { customerBean.labelIds.add(it.id ?: "") }

        // Principal and participant ids are rebuilt from the current avatar lists, so whatever the
        // pickers last produced is what is submitted.
        customerBean.principalIds.clear()
        chargePerson.forEach {
            customerBean.principalIds.add(it.id)
        }

        customerBean.participantIds.clear()
        member.forEach {
            customerBean.participantIds.add(it.id)
        }
        return false

    }

    // Shared by the develop header's organization fields. A tap always makes the field focusable
    // and focused. With `isSetText`, each branch matches when `et` carries that field's id,
    // because the synthetic lookup on `et` finds `et` itself. That branch sets the input limit and
    // fills the text. Limits: phone 12 digits (numeric), address 100, legal person 50, email 20,
    // credit code 18, capital 20, business scope 1000.
    private fun setEditTextInput(et: EditText, isSetText: Boolean) {
        et.singleClick {
            if (it == et) {
                et.isCursorVisible = true
                val s = it as EditText
                s.isFocusable = true
                s.isFocusableInTouchMode = true
                s.requestFocus()
            }
        }
        if (isSetText) {
            when (et) {
                et.editCustomerOrganizationInfoPhoneValue -> {
                    et.inputType = InputType.TYPE_CLASS_NUMBER
                    et.filters = arrayOf(InputFilter.LengthFilter(12))
                    // A null `organizationSearchBean` leaves the field empty, because the safe
                    // call yields null.
                    et.setText(customerBean.organizationSearchBean?.regist_mobile)
                }
                et.editCustomerOrganizationInfoAddressValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(100))
                    et.setText(customerBean.organizationSearchBean?.address)
                }
                et.editCustomerOrganizationInfoLawPersonValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(50))
                    et.setText(customerBean.organizationSearchBean?.oper_name)
                }
                et.editCustomerOrganizationInfoEmailValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(20))
                    et.setText(customerBean.email)
                }
                et.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(18))
                    et.setText(customerBean.organizationSearchBean?.credit_no)
                }
                et.editCustomerOrganizationInfoRegisteredCapitalValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(20))
                    et.setText(customerBean.organizationSearchBean?.regist_capi)
                }
                et.editCustomerOrganizationInfoBusinessScopeValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(1000))
                    et.setText(customerBean.organizationSearchBean?.scope)
                }
            }
        } else {
            // Without `isSetText`, an empty focus listener replaces any earlier one, so these
            // fields never write back into `customerBean`.
            et.setOnFocusChangeListener { _, _ -> }
        }
    }

    // Same behaviour as `setEditTextInput`, for the signing header's views. The email limit is 50
    // here instead of 20; every other limit is the same.
    private fun setSigningEditTextInput(et: EditText, isSetText: Boolean) {
        et.singleClick {
            if (it == et) {
                et.isCursorVisible = true
                val s = it as EditText
                s.isFocusable = true
                s.isFocusableInTouchMode = true
                s.requestFocus()
            }
        }
        if (isSetText) {
            when (et) {
                et.editSigningCustomerOrganizationInfoPhoneValue -> {
                    et.inputType = InputType.TYPE_CLASS_NUMBER
                    et.filters = arrayOf(InputFilter.LengthFilter(12))
                    et.setText(customerBean.organizationSearchBean?.regist_mobile)
                }
                et.editSigningCustomerOrganizationInfoAddressValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(100))
                    et.setText(customerBean.organizationSearchBean?.address)
                }
                et.editSigningCustomerOrganizationInfoLawPersonValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(50))
                    et.setText(customerBean.organizationSearchBean?.oper_name)
                }
                et.editSignCustomerOrganizationInfoEmailValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(50))
                    et.setText(customerBean.email)
                }
                et.editSigningCustomerOrganizationInfoUnifiedSocialCreditCodeValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(18))
                    et.setText(customerBean.organizationSearchBean?.credit_no)
                }
                et.editSigningCustomerOrganizationInfoRegisteredCapitalValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(20))
                    et.setText(customerBean.organizationSearchBean?.regist_capi)
                }
                et.editSigningCustomerOrganizationInfoBusinessScopeValue -> {
                    et.filters = arrayOf(InputFilter.LengthFilter(1000))
                    et.setText(customerBean.organizationSearchBean?.scope)
                }
            }
        } else {
            // As in the develop variant, an empty focus listener replaces any earlier one, so
            // these fields store nothing when focus leaves.
            et.setOnFocusChangeListener { _, _ -> }
        }
    }
}

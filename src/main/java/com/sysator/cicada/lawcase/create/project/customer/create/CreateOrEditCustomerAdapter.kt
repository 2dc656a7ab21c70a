/*
 * Drives a five-group form for creating or editing a customer. Group 0 is the customer header
 * (type, name, organization details, source, status, tags), group 1 holds the people in charge,
 * group 2 the participants, group 3 the remark row, and group 4 the contacts, with an add-contact
 * footer. Edits go into the shared customerInfoBean and the chargePerson and member lists rather
 * than staying in views, and text fields copy their trimmed text into the bean only when they lose
 * focus. Pickers are opened from click listeners, each with its own request code. Per-contact
 * error flags in contactsNameList and contactsPhoneList must stay index-aligned with
 * customerInfoBean.contactInfos.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.getKeyString
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.project.description.DescriptionActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.custom_type.CustomTypeActivity
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchActivity
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean
import com.sysator.cicada.tools.customer.tag.CustomerTagActivity
import com.sysator.cicada.tools.customer.tag.CustomerTagBean
import com.sysator.cicada.tools.customer.tag.MyCustomerTagAdapter
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * View types are layout resource ids, so each getXxxViewType result is also returned unchanged as
 * the layout to inflate.
 */
class CreateOrEditCustomerAdapter(cntext: Context) : GroupedRecyclerViewAdapter(cntext) {

    /**
     * Set by outside code; nothing in this adapter reads it.
     */
    var isCreate = false
    /**
     * Passed to getKeyString when the "负责人*" label is built at holder creation and on each header
     * bind of group 1.
     */
    var isErrorChargePerson = false

    //客户名称是否异常
    var isErrorCustomerName = false

    //客户状态是否异常
    var isErrorCustomerType = false

    /**
     * Assigned in onAttachedToRecyclerView; checkPersonNameValid tests isInitialized before
     * posting through it, because it can be called before the adapter is attached.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * Precondition: the RecyclerView must already have a GridLayoutManager, because the unchecked
     * cast below throws ClassCastException for any other manager or for none.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView

        val gridManager = recyclerView.layoutManager as GridLayoutManager
        // Replaces any span lookup set earlier, so this adapter decides every row's width.
        gridManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Depends on getItemViewType reporting the same layout-id view types that
                // getHeaderViewType, getChildViewType and getFooterViewType return.
                return when (getItemViewType(position)) {
                    // Member avatars take one span each and every other row takes five, so with a
                    // five-span grid the members fill a row five at a time while headers, contacts
                    // and the footer each take a full row.
                    R.layout.item_project_perfect_member -> 1
                    else -> 5
                }
            }
        }
    }

//客户标签列表
    val tagTeamAdapter: MyCustomerTagAdapter by lazy { MyCustomerTagAdapter(mContext) }

    /**
     * Handed to CustomerTagActivity as the current selection; this adapter never fills or reads it
     * in any other way.
     */
    val tags = arrayListOf<CustomerTagBean>()

    /**
     * Holds the customer type as it was just before the type chooser opened, copied on each click
     * of the type key.
     */
    var cacheCustomType: String? = "1"

    /**
     * Shown as the status value text at holder creation and on each header bind, so changing it
     * needs a refresh of group 0 to appear.
     */
    var customerStatusName = ""
    //客户信息
    var customerInfoBean = CustomerInfoDetailsBean().apply {
        // Makes sure a new form starts with one empty contact, matching the single false entry in
        // each contact flag list.
        if (contactInfos.isEmpty()) {
            this.contactInfos.add(ContactsInfoBean())
        }
    }

    //是否存在联系人相关异常
    var contactsNameList = arrayListOf(false)
    /**
     * contactsNameList and contactsPhoneList hold one error flag per contact: true means that
     * contact's name or phone was empty when its field last lost focus. Add, delete and bind all
     * index these lists by child position, so their sizes must always equal contactInfos.size,
     * including when customerInfoBean is replaced.
     */
    var contactsPhoneList = arrayListOf(false)

    val contactsList = arrayListOf(
        ContactsInfoBean()
    )

    //负责人
    var chargePerson = arrayListOf(
        MemberBean().apply {
            // The default person in charge is the signed-in user, taken from the session when the
            // adapter is built.
            id = SessionProvider.get().getUserId()
            username = SessionProvider.get().getUserName()
            avatar = SessionProvider.get().getAvatar()
            colorFlag = SessionProvider.get().getColorFlag()
        }
    )

    //参与人
    var member = arrayListOf<MemberBean>()

    /**
     * The group count is fixed at five; group indexes 0 to 4 are matched by number in the methods
     * below.
     */
    override fun getGroupCount(): Int {
        return 5
    }

    /**
     * Groups 0 and 3 are header-only. For example, with two people in charge, no participants and
     * three contacts, the counts are 0, 2, 0, 0, 3.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> chargePerson.size             //负责人
            2 -> member.size                   //参与人
            // The contact list is never empty at start, because the bean's init block adds one
            // contact and the delete button is hidden while only one remains.
            4 -> customerInfoBean.contactInfos.size  //联系人
            else -> 0
        }
    }

    /**
     * Every group has a header, including group 4, whose header is a spacer layout.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        // The add-contact footer exists only on group 4, and only while there are fewer than 10
        // contacts: at 9 it shows, at 10 it is hidden.
        if (groupPosition == 4 && customerInfoBean.contactInfos.size < 10) return true
        return false
    }


    /**
     * Resets only the name and organization data, leaving the organization id, email and contacts
     * unchanged; it does not refresh the list, so the header keeps showing old values until group
     * 0 is rebound.
     */
    fun clearAllData() {
        customerInfoBean.name = ""
        customerInfoBean.organizationSearchBean = OrganizationSearchBean()
    }


    /**
     * Takes an organization picked in the search screen: copies its name and id into the bean,
     * keeps the whole record for the detail fields, and redraws header 0 so that binding fills
     * those fields through setEditTextInput(true).
     */
    fun setOrganizationData(t: OrganizationSearchBean) {
        // Throws NullPointerException if the chosen organization has no name, before the bean is
        // changed at all.
        customerInfoBean.name = t.name!!
        customerInfoBean.organizationSearchBean = t
        customerInfoBean.organizationId = t.id
        changeHeader(0)
    }



    /**
     * Loaded on first use by checkPersonNameValid; a personal customer name must not start with
     * any entry of this array.
     */
    private val provenceNames by lazy {
        mContext.resources.getStringArray(R.array.provence_name)
    }

    /**
     * Loaded on first use by checkPersonNameValid; a personal customer name must not end with any
     * entry of this array.
     */
    private val origranzationEnd by lazy {
        mContext.resources.getStringArray(R.array.origranzation_end)
    }

    /**
     * Any position outside 0 to 4 maps to 0; that cannot occur while getGroupCount returns 5.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.header_customer_item                   //客户
            1 -> R.layout.create_person_charge_item             //负责人
            2 -> R.layout.create_participant_item               //参与人
            3 -> R.layout.create_remark_item                    //备注
            4 -> R.layout.create_project_header_item_space      //联系人
            else -> 0
        }
    }

    /**
     * One footer layout serves every group, but hasFooter lets only group 4 show it.
     */
    override fun getFooterViewType(groupPosition: Int): Int {
        return R.layout.create_project_footer_add__custom_fields
    }

    /**
     * People in charge and participants share the avatar item; contacts use their own layout.
     * Groups 0 and 3 have no children, so their 0 is never used.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            1, 2 -> R.layout.item_project_perfect_member
            4 -> R.layout.child_customer_contacts                //联系人子列表
            else -> 0
        }
    }

    /**
     * Returns the view type unchanged, because each view type is already a layout id.
     */
    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Runs on every header bind, after onViewHolderCreated has set up the holder once. It rewrites
     * the values and labels that can change, such as the name, the organization fields, the
     * source, the status and the error labels, from the current bean and flags.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {

        // Only the customer header and the charge-person header need data on bind; the
        // participant, remark and spacer headers are set up entirely at creation.
        when (getHeaderViewType(groupPosition)) {
            R.layout.header_customer_item ->{
                //客户名称/机构信息
                holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey).setText(getKeyString("客户名称*",isErrorCustomerName))
                holder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).setText(customerInfoBean.name)

                // Only "2" counts as a personal customer here; any other value, null included,
                // takes the organization branch.
                if (customerInfoBean.customType == "2") {
                    holder.containerView.findViewById<TextView>(R.id.txtCustomerTypeValue).text = mContext.getString(R.string.personal)

                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.headerDevelopCustomerLLOrganization).visibility = View.GONE
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerName).visibility = View.GONE
                    holder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).apply {
                        //客户名称的点击事件
                        singleClick { requestFocus() }
                        // This listener is set again on every bind and replaces the earlier one.
                        // On focus loss it stores the trimmed name and checks it against the
                        // personal-name rules, and that check refreshes header 0.
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                customerInfoBean.name = (v as EditText).editableText.toString().trim()
                                checkPersonNameValid()
                            }
                        }
                    }

                } else {
                    holder.containerView.findViewById<TextView>(R.id.txtCustomerTypeValue).text = mContext.getString(R.string.organization)

                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.headerDevelopCustomerLLOrganization).visibility = View.VISIBLE
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerName).visibility = View.VISIBLE
                    //组织信息显示
                    holder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoPhoneValue).setEditTextInput(true)
                    // With true, setEditTextInput only fills each field and sets its length limit
                    // from the current organization data; the save-on-blur listeners are added
                    // once, in onViewHolderCreated.
                    holder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoAddressValue).setEditTextInput(true)
                    holder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoLawPersonValue).setEditTextInput(true)
                    holder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoEmailValue).setEditTextInput(true)
                    holder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue).setEditTextInput(true)
                    holder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoRegisteredCapitalValue).setEditTextInput(true)
                    holder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoBusinessScopeValue).setEditTextInput(true)



                    // For an organization, tapping the name label or the name field opens the
                    // organization search with request code 264 instead of allowing free typing.
                    holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey).singleClick { (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264) }
                    holder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).singleClick { (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264) }
                }

                // The status label is rebuilt from isErrorCustomerType on each bind, so a flag set
                // elsewhere shows after header 0 is refreshed.
                holder.containerView.findViewById<TextView>(R.id.txtCustomerStatusKey).text = getKeyString("客户状态*",isErrorCustomerType)

                holder.containerView.findViewById<EditText>(R.id.editSourceValue).setText(customerInfoBean.source)

                holder.containerView.findViewById<TextView>(R.id.txtCustomerStatusValue).text = customerStatusName

                // The shared tag adapter is set on the tag layout again on each bind, so the tags
                // shown follow tagTeamAdapter's current contents.
                holder.containerView.findViewById<TagLayout>(R.id.txtCustomerTagValue).apply {
                    setAdapter(tagTeamAdapter)
                    setOrientation(2)
                }
            }
            // Rebinding header 1 is how a change to isErrorChargePerson reaches the label.
            R.layout.create_person_charge_item ->{
                //负责人
                holder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey).setText(getKeyString("负责人*", isErrorChargePerson))
            }
        }



    }

    /**
     * Child rows are contact forms in group 4 and member avatars in groups 1 and 2. Each edit
     * field writes back into customerInfoBean.contactInfos at this row's index when it loses
     * focus.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        // Captured by every listener below. The delete handler refreshes the whole list, so every
        // row is rebound and its listeners pick up an index that is current again.
        val position = childPosition

        when (getChildViewType(groupPosition, childPosition)) {
            //联系人
            R.layout.child_customer_contacts -> {
                // The delete icon is drawn again on every bind; its text is cleared before the
                // icon is set.
                val iftDelete = holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete)
                iftDelete.text = ""
                iftDelete.setIcon(0, 11, R.string.icon_delete)
                // Hidden when only one contact remains, so the list never drops to zero contacts
                // through this button.
                iftDelete.visibility = if (getChildrenCount(groupPosition) > 1) View.VISIBLE else View.GONE
                // Removes the contact and both of its flags at the same index, keeping the three
                // lists aligned. It then redraws everything, because later rows shift down by one:
                // deleting index 1 of 3 moves the old index 2 to index 1.
                iftDelete.singleClick {
                    customerInfoBean.contactInfos.removeAt(position)
                    contactsNameList.removeAt(position)
                    contactsPhoneList.removeAt(position)
                    // A full refresh also re-runs hasFooter, so the add footer comes back when the
                    // count falls below 10.
                    notifyDataSetChanged()
                }

                // Both labels are built from this contact's error flags, so a contact flagged
                // empty shows its label in the error form after any rebind.
                holder.containerView.findViewById<TextView>(R.id.txtContactsKey).text = getKeyString("联系人*",contactsNameList[position])
                holder.containerView.findViewById<TextView>(R.id.txtContactNumberKey).text = getKeyString("联系电话*",contactsPhoneList[position])

                // setText runs before the focus listener is replaced, so loading the stored name
                // does not trigger a save.
                holder.containerView.findViewById<EditText>(R.id.editContactsValue).apply {
                    setText(customerInfoBean.contactInfos[position].contactName)
                    singleClick { requestFocus() }
                    // On blur the contact name is saved, its flag becomes true exactly when the
                    // trimmed text is empty, and only this row's label is rebuilt, without
                    // refreshing the adapter.
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val contactName = (v as EditText).editableText.toString().trim()
                            customerInfoBean.contactInfos[position].contactName = contactName
                            // For example, entering only spaces trims to "", which sets the flag
                            // to true; any other non-blank text sets it back to false.
                            contactsNameList[position] = contactName.isEmpty()
                            holder.containerView.findViewById<TextView>(R.id.txtContactsKey).text = getKeyString("联系人*",contactsNameList[position])
                        }
                    }
                }

                // The phone field follows the same save-and-flag rule as the name, using
                // contactsPhoneList and the phone label.
                holder.containerView.findViewById<EditText>(R.id.editContactPhoneValue).apply {
                    setText(customerInfoBean.contactInfos[position].contactPhone)
                    singleClick { requestFocus() }
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            val contactPhone = (v as EditText).editableText.toString().trim()
                            customerInfoBean.contactInfos[position].contactPhone = contactPhone
                            contactsPhoneList[position] = contactPhone.isEmpty()
                            holder.containerView.findViewById<TextView>(R.id.txtContactNumberKey).text = getKeyString("联系电话*",contactsPhoneList[position])
                        }
                    }
                }

                // Position, other info, ID number, email, address and mailing address are saved on
                // blur with no flag or label change; none of them is checked for emptiness here.
                holder.containerView.findViewById<EditText>(R.id.editPositionValue).apply {
                    setText(customerInfoBean.contactInfos[position].position)
                    singleClick { requestFocus() }
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            customerInfoBean.contactInfos[position].position = (v as EditText).editableText.toString().trim()
                        }
                    }
                }

                holder.containerView.findViewById<EditText>(R.id.editOtherInfoValue).apply {
                    setText(customerInfoBean.contactInfos[position].otherInfo)
                    singleClick { requestFocus() }
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            customerInfoBean.contactInfos[position].otherInfo = (v as EditText).editableText.toString().trim()
                        }
                    }
                }

                // The length filter is set before setText, so a stored value over the limit is cut
                // to its first 20 characters when shown.
                holder.containerView.findViewById<EditText>(R.id.editIdentificationValue).apply {
                    // setFilters replaces any filters the field already had with this single
                    // length filter; the email, address and mailing fields below use a limit of
                    // 100.
                    setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(20)))  //限制20个字
                    setText(customerInfoBean.contactInfos[position].identificationNumber)
                    singleClick { requestFocus() }
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            customerInfoBean.contactInfos[position].identificationNumber = (v as EditText).editableText.toString().trim()
                        }
                    }
                }

                holder.containerView.findViewById<EditText>(R.id.editEmailValue).apply {
                    setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(100))) //限制100个字
                    setText(customerInfoBean.contactInfos[position].email)
                    singleClick { requestFocus() }
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            customerInfoBean.contactInfos[position].email = (v as EditText).editableText.toString().trim()
                        }
                    }
                }

                holder.containerView.findViewById<EditText>(R.id.editAddressValue).apply {
                    setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(100)))  //限制100个字
                    setText(customerInfoBean.contactInfos[position].address)
                    singleClick { requestFocus() }
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            customerInfoBean.contactInfos[position].address = (v as EditText).editableText.toString().trim()
                        }
                    }
                }

                holder.containerView.findViewById<EditText>(R.id.editExpressValue).apply {
                    setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(100))) //限制100个字
                    setText(customerInfoBean.contactInfos[position].mailAddress)
                    singleClick { requestFocus() }
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            customerInfoBean.contactInfos[position].mailAddress = (v as EditText).editableText.toString().trim()
                        }
                    }
                }
            }
            // Group 1 reads chargePerson and group 2 reads member, both at the child index; each
            // row shows the avatar and username.
            R.layout.item_project_perfect_member -> {
                when (groupPosition) {
                    1 -> {
                        // Indexes into chargePerson by child position, which is in range while
                        // getChildrenCount(1) reports chargePerson.size.
                        val data = chargePerson[position]
                        LogUtils.e("msg", "chargePerson:" + data.username)

                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).let {
                            loadAvatar(it, data)
                        }

                        holder.containerView.findViewById<TextView>(R.id.txtUsername).text = (data.username)
                    }

                    2 -> {
                        val data = member[position]
                        LogUtils.e("msg", "member:" + data.username)

                        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).let {
                            loadAvatar(it, data)
                        }

                        holder.containerView.findViewById<TextView>(R.id.txtUsername).text = (data.username)
                    }
                }
            }
        }
    }

    /**
     * Binds the add-contact footer, which hasFooter allows only on group 4 while there are fewer
     * than 10 contacts.
     */
    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        holder.containerView.findViewById<IconFontTextView>(R.id.iftAddCustomFields).apply {
            setText("  " + mContext.getString(R.string.customer_add_contacts))
            setIcon(0, 14, R.string.icon_add)
            // Each tap adds one empty contact along with matching false name and phone flags, so
            // all three lists grow together.
            singleClick {

                // Nothing checks the limit of 10 here; the limit is kept only by the footer being
                // absent at 10.
                customerInfoBean.contactInfos.add(ContactsInfoBean())
                contactsNameList.add(false)
                contactsPhoneList.add(false)
                // Requests a refresh of group 4's children so the new contact row appears.
                changeChildren(4)
            }
        }
    }

    /**
     * Runs once when a holder is created. It sets up listeners and the starting text for each
     * header kind, while the values that can change are rewritten later in onBindHeaderViewHolder.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_customer_item -> {
                // The type key opens the customer-type chooser with request code 263, passing the
                // current type.
                viewHolder.containerView.findViewById<TextView>(R.id.txtCustomerTypeKey).apply {
                    text = getKeyString("${context.getString(R.string.customer_type)}*",isErrorCustomerName)
                    // The label uses isErrorCustomerName, and it is not rebuilt in
                    // onBindHeaderViewHolder.
                    singleClick {
                        // Copied before the chooser opens, so cacheCustomType keeps the type that
                        // was selected before this choice.
                        cacheCustomType = customerInfoBean.customType
                        (mContext as BaseActivity).startActivityWithTransition(CustomTypeActivity.open(mContext, customerInfoBean.customType), 263)
                    }
                }

                // The source is saved into the bean only when its field loses focus; bind writes
                // the stored value back into the field.
                viewHolder.itemView.findViewById<EditText>(R.id.editSourceValue).apply {
                    singleClick { requestFocus() }
                    // Uses the trimmed text, so input made only of spaces is saved as "".
                    setOnFocusChangeListener { v, hasFocus ->
                        if (!hasFocus) {
                            customerInfoBean.source = (v as EditText).editableText.toString().trim()
                        }
                    }
                }

                // Tapping the status key clears its error flag first, then opens the single-choice
                // screen with request code 265 and the current status id, or "0" when there is
                // none.
                viewHolder.itemView.findViewById<TextView>(R.id.txtCustomerStatusKey).apply {
                    text = getKeyString("客户状态*",isErrorCustomerType)
                    singleClick {
                        // The label keeps showing the error form until header 0 is rebound.
                        isErrorCustomerType = false
                        (mContext as BaseActivity).startActivityWithTransition(SingleChoiceActivity.getIntent(mContext, "客户状态", "开发客户状态", customerInfoBean.statusId
                            ?: "0"), 265)
                    }
                }

                // Tapping the tag row opens the tag screen with request code 281 and the current
                // tag list; the result returns to the hosting activity through onActivityResult.
                viewHolder.itemView.findViewById<LinearLayout>(R.id.layoutCustomerTag).apply {
                    singleClick {
                        (mContext as BaseActivity).startActivityForResult(CustomerTagActivity.newIntent(mContext, tags), 281)
                    }
                }

                // Also set on each bind; this gives the field its first value.
                viewHolder.itemView.findViewById<TextView>(R.id.txtCustomerStatusValue).text = customerStatusName

                viewHolder.itemView.findViewById<TagLayout>(R.id.txtCustomerTagValue).apply {
                    setAdapter(tagTeamAdapter)
                    setOrientation(2)
                }

                // Listeners are chosen from the customer type at creation time. In both branches
                // the organization fields get save-on-blur listeners through
                // setEditTextInput(false); in the personal branch those fields sit in a container
                // that is hidden.
                if (customerInfoBean.customType == "2") {
                    viewHolder.containerView.findViewById<TextView>(R.id.txtCustomerTypeValue).text = mContext.getString(R.string.personal)

                    viewHolder.containerView.findViewById<LinearLayoutCompat>(R.id.headerDevelopCustomerLLOrganization).visibility = View.GONE
                    viewHolder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerName).visibility = View.GONE
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).apply {
                        singleClick { requestFocus() }
                        setOnFocusChangeListener { v, hasFocus ->
                            if (!hasFocus) {
                                customerInfoBean.name = (v as EditText).editableText.toString().trim()
                                checkPersonNameValid()
                            }
                        }
                    }
                    // With false, setEditTextInput adds only the focus listener that writes edits
                    // back into the bean; the text itself is filled on bind.
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoPhoneValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoAddressValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoLawPersonValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoEmailValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoRegisteredCapitalValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoBusinessScopeValue).setEditTextInput(false)
                } else {
                    // Any type other than "2" takes this branch, which matches the rule used on
                    // bind.
                    viewHolder.containerView.findViewById<TextView>(R.id.txtCustomerTypeValue).text = mContext.getString(R.string.organization)

                    viewHolder.containerView.findViewById<LinearLayoutCompat>(R.id.headerDevelopCustomerLLOrganization).visibility = View.VISIBLE
                    viewHolder.containerView.findViewById<IconFontTextView>(R.id.iftCustomerName).visibility = View.VISIBLE
                    //组织信息编辑
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoPhoneValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoAddressValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoLawPersonValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoEmailValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoRegisteredCapitalValue).setEditTextInput(false)
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerOrganizationInfoBusinessScopeValue).setEditTextInput(false)

                    // Sends both the name label and the name field to the organization search with
                    // request code 264, so an organization's name comes from setOrganizationData
                    // rather than from typing.
                    viewHolder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey).singleClick { (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264) }
                    viewHolder.containerView.findViewById<EditText>(R.id.editCustomerNameValue).singleClick { (mContext as BaseActivity).startActivityWithTransition(OrganizationSearchActivity.open(mContext), 264) }
                }

                // Set after both branches so the name label starts out matching
                // isErrorCustomerName.
                viewHolder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey).text = getKeyString("客户名称*",isErrorCustomerName)
            }
            // Tapping the participant row opens the member picker titled "设置参与人", with type 7, the
            // current member list as the selection, and request code 313.
            R.layout.create_participant_item -> {
                viewHolder.containerView.findViewById<TextView>(R.id.txtSourceLawyerKey).text = "参与人"
                // The listener is on the whole header item, so a tap anywhere on the row opens the
                // picker.
                viewHolder.itemView.singleClick{
                    (mContext as BaseActivity).startActivityWithTransition(ProjectMemberActivity.open(mContext, Params(title = "设置参与人", type = 7, selectedMember = member)), 313)
                }
            }
            // Tapping the charge-person row opens the member picker titled "设置负责人", with type 1,
            // the current chargePerson list as the selection, and request code 297.
            R.layout.create_person_charge_item -> {
                viewHolder.containerView.findViewById<TextView>(R.id.txtProjectSponsorshipKey).setText(getKeyString("负责人*", isErrorChargePerson))

                // The listener is on the whole header item, so a tap anywhere on the row opens the
                // picker.
                viewHolder.itemView.singleClick{
                    (mContext as BaseActivity).startActivityWithTransition(ProjectMemberActivity.open(mContext, Params(title = "设置负责人", type = 1, selectedMember = chargePerson)), 297)
                }
            }
            // Tapping the remark row opens the description editor with request code 262, the
            // current remark (or "" when there is none), a title, a hint and a limit of 500.
            R.layout.create_remark_item ->{
                viewHolder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionKey).text = "备注"
                // The remark is never edited inline; this row only opens the editor.
                viewHolder.itemView.singleClick{
                    (mContext as BaseActivity).startActivityWithTransition(DescriptionActivity.open(mContext, customerInfoBean.remark ?: "", "备注", "请输入备注信息", 500), 262)
                }
            }
        }

    }

    /** ========== 私有方法 ==========  */

    /*
     *  设置组织信息编辑框的输入
     */
    private fun EditText.setEditTextInput(isSetText: Boolean) {
        // Works in one of two modes, chosen by isSetText. With true it sets the input limits and
        // fills the field from the current organization data; with false it adds a focus listener
        // that saves the field back into the bean. The branch taken depends on which organization
        // field this EditText is. Email is the exception: it reads and writes
        // customerInfoBean.email rather than the organization record.
        singleClick { requestFocus() }

        // When organizationSearchBean is null, the safe calls below pass null to setText, which
        // shows an empty field.
        if (isSetText) {
            // findViewById on the EditText itself only matches its own id
            when (this) {
                // The phone field accepts digits only, up to 12 characters. The other fields are
                // limited to 100 (address), 50 (legal person), 20 (email), 18 (credit code), 20
                // (capital) and 1000 (scope) characters.
                findViewById<EditText>(R.id.editCustomerOrganizationInfoPhoneValue) -> {
                    // Setting inputType replaces the field's whole input type, so any flags it had
                    // are lost.
                    inputType = InputType.TYPE_CLASS_NUMBER
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(12))
                    //显示基本信息中已有的组织信息
                    setText(customerInfoBean.organizationSearchBean?.regist_mobile)
                }
                findViewById<EditText>(R.id.editCustomerOrganizationInfoAddressValue) -> {
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                    //显示基本信息中已有的组织信息
                    setText(customerInfoBean.organizationSearchBean?.address)
                }
                findViewById<EditText>(R.id.editCustomerOrganizationInfoLawPersonValue) -> {
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
                    //显示基本信息中已有的组织信息
                    setText(customerInfoBean.organizationSearchBean?.oper_name)
                }
                findViewById<EditText>(R.id.editCustomerOrganizationInfoEmailValue) -> {
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
                    //显示基本信息中已有的组织信息
                    setText(customerInfoBean.email)
                }
                findViewById<EditText>(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue) -> {
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(18))
                    //显示基本信息中已有的组织信息
                    setText(customerInfoBean.organizationSearchBean?.credit_no)
                }
                findViewById<EditText>(R.id.editCustomerOrganizationInfoRegisteredCapitalValue) -> {
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
                    //显示基本信息中已有的组织信息
                    setText(customerInfoBean.organizationSearchBean?.regist_capi)
                }
                findViewById<EditText>(R.id.editCustomerOrganizationInfoBusinessScopeValue) -> {
                    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1000))
                    //显示基本信息中已有的组织信息
                    setText(customerInfoBean.organizationSearchBean?.scope)
                }
            }
        } else {
            // Saves on focus loss only, so text still being typed in a focused field is not yet in
            // the bean.
            setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    //保存编辑后的组织信息
                    val value = (v as EditText).editableText.toString().trim()
                    // Matches this field by its own id in the same way as the fill branch above,
                    // so each field writes only its own value.
                    when (this) {
                        // When organizationSearchBean is null, the safe-call assignment is skipped
                        // and the edit is dropped; only the email line below always stores its
                        // value.
                        findViewById<EditText>(R.id.editCustomerOrganizationInfoPhoneValue) -> customerInfoBean.organizationSearchBean?.regist_mobile = value
                        findViewById<EditText>(R.id.editCustomerOrganizationInfoAddressValue) -> customerInfoBean.organizationSearchBean?.address = value
                        findViewById<EditText>(R.id.editCustomerOrganizationInfoLawPersonValue) -> customerInfoBean.organizationSearchBean?.oper_name = value
                        // Email is stored on the customer bean itself, so it is kept even when
                        // there is no organization record.
                        findViewById<EditText>(R.id.editCustomerOrganizationInfoEmailValue) -> customerInfoBean.email = value
                        findViewById<EditText>(R.id.editCustomerOrganizationInfoUnifiedSocialCreditCodeValue) -> customerInfoBean.organizationSearchBean?.credit_no = value
                        findViewById<EditText>(R.id.editCustomerOrganizationInfoRegisteredCapitalValue) -> customerInfoBean.organizationSearchBean?.regist_capi = value
                        findViewById<EditText>(R.id.editCustomerOrganizationInfoBusinessScopeValue) -> customerInfoBean.organizationSearchBean?.scope = value
                    }
                }
            }
        }
    }


    /**
     * Validates a personal customer's name and returns whether it passes. It also sets
     * isErrorCustomerName, shows a toast for the first rule broken, and redraws header 0 after the
     * current callback finishes.
     */
    fun checkPersonNameValid(): Boolean {
        // Only "1" is exempt; "2", null and any other value go through the checks below.
        if (customerInfoBean.customType == "1") return true   //不是自然人就不需要进行校验

        var isValid = true
        val name = customerInfoBean.name
        //name不能以 一级行政区划地域名称 开头
        for (n in provenceNames) {
            // The first matching entry ends the prefix check early. If any entry is a prefix of
            // the name, the suffix check is skipped and only the region toast is shown.
            if (name.startsWith(n)) {
                isValid = false
                break
            }
        }

        // The suffix check runs only when the prefix check passed, so a name that fails both rules
        // shows just one toast.
        if (isValid) {
            //检查是否以结尾 name不能以 公司、机构、集团 结尾
            for (n in origranzationEnd) {
                if (name.endsWith(n)) {
                    isValid = false
                    break
                }
            }

            // For example, a name that starts with no entry of provenceNames but ends with an
            // entry of origranzationEnd sets isValid to false and shows only this toast.
            if(!isValid) ToastUtils.showToast("*自然人客户名称不能以【公司/机构/集团】结尾")
        }else{
            ToastUtils.showToast("*自然人客户名称不能以一级行政区划地域名称开头")
        }

        // The flag follows the latest result, so a valid name clears an error shown earlier once
        // header 0 is rebound.
        isErrorCustomerName = !isValid

        // The header is refreshed on every call. The refresh is posted so it runs
        // after the current focus callback finishes, and the isInitialized check skips it before
        // the adapter is attached, when there is no RecyclerView to post to.
        if (this::recyclerView.isInitialized){
            // Posting defers changeHeader(0) until the current focus callback has finished; the
            // header's label is then rebuilt from isErrorCustomerName.
            recyclerView.post {
                //更新客户名称颜色
                changeHeader(0)
            }
        }

        // Also returned to outside callers, which can use it as a personal-name check without
        // reading the flag.
        return isValid
    }

}

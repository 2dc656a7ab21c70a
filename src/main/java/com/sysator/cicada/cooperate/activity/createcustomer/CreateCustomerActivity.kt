/*
 * Runs the create-customer screen: a personal or organization tab that hosts a base-info fragment,
 * a contact list, charge-person and participant tags, a share-scope picker, and a confirm action
 * that validates and then submits. Confirm first runs checkSubmit, which stops at the first
 * missing field and scrolls to it. It then runs realSubmit, which gathers fragment fields,
 * contacts, member ids, source, note and showRange into a CreateCustomerBean for the presenter.
 * The presenter answers through onCustomerRepeat, which can show a duplicate-owner dialog, or
 * through onCreateCustomerSuccess, which returns a CustomerDetail to the caller and closes the
 * screen. The tag adapters and the selection dialogs share the member lists and edit them in
 * place, and showNotShare, set once the share-scope config loads, decides whether the picker
 * offers the no-share option.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.CheckCustomerExistResponse
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.SysConfigVO
import com.sysator.cicada.cooperate.activity.selectmember.SelectMemberDialog
import com.sysator.cicada.cooperate.entity.CustomerContractInfo
import com.sysator.cicada.cooperate.entity.CustomerDetail
import com.sysator.cicada.member.Params
import com.sysator.cicada.tools.customer.CreateCustomerBean
import com.sysator.cicada.tools.customer.CustomerShowRange
import com.sysator.cicada.tools.customer.CustomerType
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class CreateCustomerActivity : PresenterActivity<CreateCustomerPresenter>(),
    CreateCustomerContract.View {

    companion object {
        private const val FROM_EDIT_PROJECT = "from_edit_project"

        /**
         * Request codes handed to SelectMemberDialog.newInstance, one for the charge-person picker
         * and one for the participant picker.
         */
        const val REQUEST_CHOOSE_CHARGE_MEMBER = 0x01
        const val REQUEST_CHOOSE_PARTICIPANT_MEMBER = 0x02

        /**
         * Extra key under which onCreateCustomerSuccess puts the CustomerDetail in the RESULT_OK
         * intent.
         */
        const val CREATED_CUSTOMER_INFO = "created_customer_info"

        /**
         * Builds the launch intent; fromEdit is stored under FROM_EDIT_PROJECT and defaults to
         * false.
         */
        fun buildIntent(context: Context, fromEdit: Boolean = false): Intent {
            return Intent(context, CreateCustomerActivity::class.java)
                .putExtra(FROM_EDIT_PROJECT, fromEdit)
        }
    }

    /**
     * Share-scope index sent as showRange on submit; initView sets it to
     * CustomerShowRange.TEAM.index, and the picker only replaces it with the PRIVATE, TEAM or
     * OFFICE index.
     */
    private var showRange: Int? = null

    /**
     * True only after the share-scope config arrives with configValue "0"; while it is false the
     * picker hides the no-share entry and shifts positions by one.
     */
    private var showNotShare = false

    /**
     * Created on first use and then reused by tab switching, validation and touch handling, so all
     * of them act on the same fragment instance.
     */
    private val organizationBaseInfoFragment by lazy { OrganizationBaseInfoFragment.newInstance() }
    private val personalBaseInfoFragment by lazy { PersonalBaseInfoFragment.newInstance() }

    /**
     * Backs the MemberTagAdapter of its tag layout and is passed as selectedMember to the picker;
     * it is edited in place, so the tag layout only redraws after updateData.
     */
    val selectChargeMember = ArrayList<MemberBean>()
    val selectParticipantMember = ArrayList<MemberBean>()

    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this).apply {
            closeWhenScroll = true
            shouldClearFocus = false
        }
    }

    override fun createPresenter(): CreateCustomerPresenter {
        return CreateCustomerPresenter(this, CreateCustomerModule())
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text =
            getString(R.string.create_customer)
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 18, R.string.icon_left_allow)
            setTextColor(ContextCompat.getColor(this@CreateCustomerActivity, R.color.cooperate_color_text_main))
            singleClick {
                onBackPressed()
            }
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, R.string.icon_ensure)
            setTextColor(ContextCompat.getColor(this@CreateCustomerActivity, R.color.cooperate_color_text_main))
            singleClick {
                // realSubmit only runs when every check in checkSubmit passes, and it can still
                // stop on a duplicate contact.
                if (checkSubmit()) {
                    realSubmit()
                }
            }
        }
        findViewById<TextView>(R.id.tvTabPerson).apply {
            singleClick {
                setSelectTab(CustomerTab.PERSONAL)
            }
        }
        findViewById<TextView>(R.id.tvTabOrganization).apply {
            singleClick {
                setSelectTab(CustomerTab.ORGANIZATION)
            }
        }
        findViewById<RecyclerView>(R.id.rvContactList).apply {
            layoutManager = LinearLayoutManager(this@CreateCustomerActivity)
            adapter = CustomerContactAdapter()
        }
        findViewById<TextView>(R.id.tvCustomerChargePerson).apply {
            text =
                getKeyString(
                    getString(R.string.customer_charge_person_valid_flag),
                    false
                )
            // Restores the label to its unflagged form (false), undoing the flagged form (true)
            // that checkSubmit sets when the charge list is empty.
            singleClick {
                this@CreateCustomerActivity.findViewById<TextView>(R.id.tvCustomerChargePerson).apply {
                    text = getKeyString(
                        getString(R.string.customer_charge_person_valid_flag),
                        false
                    )
                }
                val dialog = SelectMemberDialog.newInstance(
                    REQUEST_CHOOSE_CHARGE_MEMBER, Params(
                        title = "选择客户负责人",
                        type = 2,
                        singleChoice = false,
                        selectedMember = selectChargeMember,
                        userCanDelete = true
                    )
                )
                // A null selection leaves the list empty; otherwise the list is replaced by the
                // chosen members, then the tag redraws and is hidden if empty.
                dialog.setResultListener { selectedList, _ ->
                    selectChargeMember.clear()
                    selectedList?.let { selectChargeMember.addAll(it) }
                    this@CreateCustomerActivity.findViewById<TagLayout>(R.id.tagCustomerChargePerson).updateData()
                    handleTagVisible()
                }
                dialog.show(supportFragmentManager, SelectMemberDialog::class.java.simpleName)
            }
            // Opens on the organization tab; this call resolves to the activity's setSelectTab,
            // since TextView has no such method.
            setSelectTab(CustomerTab.ORGANIZATION)
        }
        findViewById<TagLayout>(R.id.tagCustomerChargePerson).apply {
            val adapter = MemberTagAdapter(selectChargeMember)
            // Deleting a tag removes the member at that position from the shared list before
            // redrawing, so pos must be a valid index into selectChargeMember.
            adapter.setOnItemDeleteListener { _, pos ->
                selectChargeMember.removeAt(pos)
                findViewById<TagLayout>(R.id.tagCustomerChargePerson).updateData()
                handleTagVisible()
            }
            setAdapter(adapter)
        }
        findViewById<TextView>(R.id.tvCustomerParticipantPerson).apply {
            singleClick {
                val dialog = SelectMemberDialog.newInstance(
                    REQUEST_CHOOSE_PARTICIPANT_MEMBER, Params(
                        title = "选择获客参与人",
                        type = 2,
                        singleChoice = false,
                        selectedMember = selectParticipantMember,
                        userCanDelete = true
                    )
                )
                dialog.setResultListener { selectedList, _ ->
                    selectParticipantMember.clear()
                    selectedList?.let { selectParticipantMember.addAll(it) }
                    this@CreateCustomerActivity.findViewById<TagLayout>(R.id.tagCustomerParticipantPerson).updateData()
                    handleTagVisible()
                }
                dialog.show(supportFragmentManager, SelectMemberDialog::class.java.simpleName)
            }
        }
        findViewById<TagLayout>(R.id.tagCustomerParticipantPerson).apply {
            val adapter = MemberTagAdapter(selectParticipantMember)
            adapter.setOnItemDeleteListener { _, pos ->
                selectParticipantMember.removeAt(pos)
                findViewById<TagLayout>(R.id.tagCustomerParticipantPerson).updateData()
                handleTagVisible()
            }
            setAdapter(adapter)
        }
        findViewById<LinearLayout>(R.id.llShareScope).apply {
            singleClick {
                showSelectShareScopeBottomView()
            }
        }
        // The default share scope is TEAM, so showRange is non-null from the start.
        showRange = CustomerShowRange.TEAM.index
        findViewById<TextView>(R.id.tvShareScopeValue).text = CustomerShowRange.TEAM.label
        findViewById<TextView>(R.id.tvShareScopeKey).text = getKeyString(getString(R.string.customer_share_scope_valid_flag), false)
        // Seeds the charge list with the signed-in user from SessionProvider, so the charge-person
        // check passes unless this member is removed.
        selectChargeMember.add(MemberBean().apply {
            val provider = SessionProvider.get()
            id = provider.userId
            username = provider.userName
            phone = provider.phoneNumber
            avatar = provider.avatar
            colorFlag = provider.colorFlag
        })
        // Runs after the tag adapter was attached above, so the seeded member is drawn and the tag
        // made visible.
        findViewById<TagLayout>(R.id.tagCustomerChargePerson).updateData()
        handleTagVisible()
        // The result arrives in onCustomerShareScopeLoaded; until then showNotShare stays false.
        getPresenter().loadNewCustomerShareScope()
    }

    /**
     * Hides each tag layout whose member list is empty; it is called after every change to either
     * list.
     */
    fun handleTagVisible() {
        findViewById<TagLayout>(R.id.tagCustomerChargePerson).visibility =
            if (selectChargeMember.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TagLayout>(R.id.tagCustomerParticipantPerson).visibility =
            if (selectParticipantMember.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onCustomerShareScopeLoaded(config: SysConfigVO?) {
        // Any value other than the string "0", or a null config, leaves the no-share option
        // hidden; showRange is not changed here.
        showNotShare = "0" == config?.configValue
    }

    override fun onCustomerRepeat(check: CheckCustomerExistResponse, name: String?) {
        // A null repeat list returns without any UI, and an empty list also shows nothing.
        val customerRepeatInfoList = check.customerRepeatInfoList ?: return
        if (customerRepeatInfoList.isNotEmpty()) {
            //说明客户信息已经存在，弹窗提示用户
            val msgSb = StringBuilder()
            // Adds one line per existing owner; a null name is appended by StringBuilder as the
            // text "null".
            customerRepeatInfoList.forEach {
                msgSb.append("客户信息重复，当前客户“")
                    .append(name)
                    .append("”归属“")
                    .append(it.orgName)
                    .append("”的“")
                    .append(it.userName)
                    .append("”")
                    .append(System.lineSeparator())
            }
            val contentView = LayoutInflater.from(this)
                .inflate(R.layout.custom_dialog_customer_repeat, null)
            contentView.findViewById<TextView>(R.id.tv_dialog_content).text = msgSb.toString()
            // The dialog cannot be cancelled, so only the confirm button closes it, and the form
            // stays as entered.
            AlertDialog.Builder(this, R.style.Dialog_Global)
                .setView(contentView)
                .setPositiveButton("确认") { dialog, _ ->
                    dialog?.dismiss()
                }
                .setCancelable(false)
                .create().show()
        }
    }

    override fun onCreateCustomerSuccess(
        customerId: String?,
        createCustomerBean: CreateCustomerBean
    ) {
        val customerName = createCustomerBean.name
        val contactInfos = createCustomerBean.contactInfos
        // Only the name and phone of each contact carry over into the result.
        val customerContactInfos = contactInfos.map {
            CustomerContractInfo(it.contactName, it.contactPhone)
        }
        // Only the contacts, customerId and customerName are filled; every other CustomerDetail
        // argument is null.
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra(
                CREATED_CUSTOMER_INFO, CustomerDetail(
                    null,
                    ArrayList(customerContactInfos),
                    null,
                    customerId,
                    null,
                    null,
                    customerName,
                    null, null, null, null, null, null
                )
            )
        )
        // Closes after setResult, so the caller receives RESULT_OK with the detail.
        onBackPressed()
    }

    private fun realSubmit() {
        val createCustomerBean = CreateCustomerBean()
        createCustomerBean.type = 2
        // The selected tab decides customType and which fragment writes its fields into the bean.
        // That fragment is looked up by the simple-class-name tag that setSelectTab used; if it is
        // not found, its fields stay unset.
        if (findViewById<TextView>(R.id.tvTabOrganization).isSelected) {
            createCustomerBean.customType = CustomerType.ORGANIZATION.index.toString()
            (supportFragmentManager.findFragmentByTag(OrganizationBaseInfoFragment::class.java.simpleName) as? OrganizationBaseInfoFragment)?.let {
                it.updateOrganizationInfo(createCustomerBean)
            }
        } else {
            createCustomerBean.customType = CustomerType.PERSON.index.toString()
            (supportFragmentManager.findFragmentByTag(PersonalBaseInfoFragment::class.java.simpleName) as? PersonalBaseInfoFragment)?.let {
                it.updatePersonInfo(createCustomerBean)
            }
        }
        (findViewById<RecyclerView>(R.id.rvContactList).adapter as CustomerContactAdapter).let {
            // Each contact is keyed by its name and phone joined together, e.g. Li and 138 give
            // "Li138". The first repeated key shows a toast and returns before the presenter is
            // called.
            createCustomerBean.contactInfos = it.contactList
            val checkHash = HashSet<String>()
            for (info in createCustomerBean.contactInfos) {
                if (checkHash.contains(info.contactName + info.contactPhone)) {
                    ToastUtils.showToast("联系人${info.contactName}已存在，请勿重复添加")
                    return
                }
                checkHash.add(info.contactName + info.contactPhone)
            }
        }
        createCustomerBean.source = findViewById<EditText>(R.id.etCustomerSource).text.toString()
        // Ids are taken in the current order of the member lists.
        createCustomerBean.principalIds = ArrayList(selectChargeMember.map { it.id })
        createCustomerBean.participantIds = ArrayList(selectParticipantMember.map { it.id })
        createCustomerBean.showRange = showRange
        createCustomerBean.remark = findViewById<EditText>(R.id.etNote).text.toString()
        getPresenter().createCustomer(createCustomerBean)
    }

    private fun showSelectShareScopeBottomView() {
        val actionWindow = BottomActionPopupWindow(this)
        actionWindow.setCancel(resources.getString(R.string.cancel))
        actionWindow.items = arrayListOf()
        // Each insert at index++ lands at the end, giving [不共享, 团队, 律所] when showNotShare is true
        // and [团队, 律所] otherwise.
        var index = 0
        if (showNotShare) {
            actionWindow.items.add(index++, "不共享")
        }
        actionWindow.items.add(index++, "团队")
        actionWindow.items.add(index, "律所")
        actionWindow.setItemCheckedListener { position ->
            // 列表位置换算为共享范围索引，未显示“不共享”时需多偏移一位
            var actPosition = position + 1
            // Worked example: with showNotShare false, tapping 团队 at position 0 gives 0 + 1 + 1 =
            // 2; with it true, the same entry sits at position 1 and also gives 2.
            if (!showNotShare) actPosition += 1
            // actPosition is compared with the PRIVATE, TEAM and OFFICE indexes; a value that
            // matches none of them leaves showRange and the label unchanged.
            if (actPosition == CustomerShowRange.PRIVATE.index) {
                showRange = CustomerShowRange.PRIVATE.index
                findViewById<TextView>(R.id.tvShareScopeValue).text = CustomerShowRange.PRIVATE.label
            } else if (actPosition == CustomerShowRange.TEAM.index) {
                showRange = CustomerShowRange.TEAM.index
                findViewById<TextView>(R.id.tvShareScopeValue).text = CustomerShowRange.TEAM.label
            } else if (actPosition == CustomerShowRange.OFFICE.index) {
                showRange = CustomerShowRange.OFFICE.index
                findViewById<TextView>(R.id.tvShareScopeValue).text = CustomerShowRange.OFFICE.label
            }
        }
        actionWindow.show(window.decorView)
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the selected tab's base info,
     * each contact's name then phone, the charge members, then the share scope. Each failure shows
     * a toast, flags the field and scrolls toward it.
     */
    private fun checkSubmit(): Boolean {
        if (findViewById<TextView>(R.id.tvTabOrganization).isSelected) {
            // Uses the lazy fragment instances, which are the ones setSelectTab adds to the
            // container.
            if (!organizationBaseInfoFragment.checkSubmitEnable()) {
                ToastUtils.showToast("请输入机构名称")
                findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
                organizationBaseInfoFragment.updateOrgError()
                return false
            }
        }
        if (findViewById<TextView>(R.id.tvTabPerson).isSelected) {
            if (!personalBaseInfoFragment.checkSubmitEnable()) {
                ToastUtils.showToast("请输入客户名称")
                findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
                personalBaseInfoFragment.updatePersonalError()
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rvContactList).let {
            if (it.adapter is CustomerContactAdapter) {
                val adapter = it.adapter as CustomerContactAdapter
                val contactList = adapter.contactList
                // Contacts are checked in list order, so the toast names the first incomplete one,
                // numbered from 1.
                for (i in contactList.indices) {
                    val contactVO = contactList[i]
                    if (contactVO.contactName.isNullOrEmpty()) {
                        ToastUtils.showToast("请输入联系人${i + 1}的姓名")
                        // errorIndex and hintName (true for the name, false for the phone) tell
                        // the adapter which row and field to mark; notifyItemChanged rebinds only
                        // that row.
                        adapter.errorIndex = i
                        adapter.hintName = true
                        adapter.notifyItemChanged(i)
                        // Scrolling and focus are posted to the list's message queue rather than
                        // done inside this check.
                        it.post {
                            // The target is the list's top plus (i - 1) × dip2Px(137f): for the
                            // third contact (i = 2) that is one step below the top, and for the
                            // first (i = 0) it is one step above it.
                            val toScrollY = it.top + WindowUtils.dip2Px(137f) * (i - 1)
                            findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(
                                0,
                                toScrollY
                            )
                            // The view holder is null when that row is not laid out, and then no
                            // field gets focus.
                            it.findViewHolderForAdapterPosition(i)?.let {
                                it.itemView.findViewById<EditText>(R.id.etContactName)
                                    ?.requestFocus()
                            }
                        }
                        return false
                    }
                    if (contactVO.contactPhone.isNullOrEmpty()) {
                        ToastUtils.showToast("请输入联系人${i + 1}的联系电话")
                        adapter.errorIndex = i
                        // Handled the same way as the name branch, but the phone field is flagged
                        // and focused.
                        adapter.hintName = false
                        adapter.notifyItemChanged(i)
                        it.post {
                            val toScrollY = it.top + WindowUtils.dip2Px(137f) * (i - 1)
                            findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(
                                0,
                                toScrollY
                            )
                            it.findViewHolderForAdapterPosition(i)?.let {
                                it.itemView.findViewById<EditText>(R.id.etContactPhone)
                                    ?.requestFocus()
                            }
                        }
                        return false
                    }
                }
            }
        }
        // Reached when the charge list was emptied by deleting tags or by an empty selection.
        if (selectChargeMember.isEmpty()) {
            ToastUtils.showToast("请选择客户负责人")
            findViewById<TextView>(R.id.tvCustomerChargePerson).apply {
                text =
                    getKeyString(
                        getString(R.string.customer_charge_person_valid_flag),
                        true
                    )
            }
            // top is read now, before the post, so the scroll uses the tag layout's position at
            // validation time.
            val top = findViewById<TagLayout>(R.id.tagCustomerChargePerson).top
            findViewById<TextView>(R.id.tvCustomerChargePerson).post {
                findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, top)
            }
            return false
        }
        if (showRange == null) {
            ToastUtils.showToast("请选择共享范围")
            findViewById<TextView>(R.id.tvShareScopeKey).apply {
                text =
                    getKeyString(
                        getString(R.string.customer_share_scope_valid_flag),
                        true
                    )
            }
            val top = findViewById<TextView>(R.id.tvShareScopeKey).top
            findViewById<TextView>(R.id.tvShareScopeKey).post {
                findViewById<NestedScrollView>(R.id.scrollView).smoothScrollTo(0, top)
            }
            return false
        }
        return true
    }

    /**
     * Marks the chosen tab and its indicator, then shows that tab's fragment. An already added
     * fragment goes through hide and show; otherwise replace puts it into R.id.container under its
     * simple class name, the tag realSubmit looks up.
     */
    fun setSelectTab(tab: CustomerTab) {
        if (tab == CustomerTab.ORGANIZATION) {
            findViewById<TextView>(R.id.tvTabOrganization).isSelected = true
            findViewById<TextView>(R.id.tvTabPerson).isSelected = false
            findViewById<View>(R.id.selectIndicatorOrg).visibility = View.VISIBLE
            findViewById<View>(R.id.selectIndicatorPerson).visibility = View.GONE
            // commitAllowingStateLoss does not throw once state is saved, but the transaction may
            // then be lost on restore.
            if (organizationBaseInfoFragment.isAdded) {
                supportFragmentManager.beginTransaction().hide(personalBaseInfoFragment)
                    .show(organizationBaseInfoFragment).commitAllowingStateLoss()
            } else {
                // replace removes whatever fragment the container held, so the other tab's
                // fragment is no longer added after this.
                supportFragmentManager.beginTransaction().replace(
                    R.id.container,
                    organizationBaseInfoFragment,
                    organizationBaseInfoFragment.javaClass.simpleName
                ).commitAllowingStateLoss()
            }
        } else if (tab == CustomerTab.PERSONAL) {
            findViewById<TextView>(R.id.tvTabOrganization).isSelected = false
            findViewById<TextView>(R.id.tvTabPerson).isSelected = true
            findViewById<View>(R.id.selectIndicatorOrg).visibility = View.GONE
            findViewById<View>(R.id.selectIndicatorPerson).visibility = View.VISIBLE
            if (personalBaseInfoFragment.isAdded) {
                supportFragmentManager.beginTransaction().hide(personalBaseInfoFragment)
                    .show(personalBaseInfoFragment).commitAllowingStateLoss()
            } else {
                supportFragmentManager.beginTransaction().replace(
                    R.id.container,
                    personalBaseInfoFragment,
                    personalBaseInfoFragment.javaClass.simpleName
                ).commitAllowingStateLoss()
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A down event outside the organization fragment's popup bounds closes the popup and is
        // consumed, so the tap does not reach the views below. Edges count as outside: rawX 100
        // with a left bound of 100 closes it.
        if (ev.action == MotionEvent.ACTION_DOWN && organizationBaseInfoFragment.isVisible) {
            val bounds = organizationBaseInfoFragment.getPopupWindowBounds()
            if (bounds != null && (ev.rawX <= bounds.left || ev.rawX >= bounds.right || ev.rawY <= bounds.top || ev.rawY >= bounds.bottom)) {
                organizationBaseInfoFragment.hidePopupWindow()
                return true
            }
        }
        // && short-circuits: when the gesture holder returns false, super.dispatchTouchEvent is
        // never called and the event does not reach the view tree.
        return gestureDetectorHolder.dispatchMotionEvent(
            ev,
            findViewById(R.id.iftActionLeft),
            findViewById(R.id.iftActionRight)
        ) && super.dispatchTouchEvent(ev)
    }

    /**
     * Only forwards to the base class.
     */
    override fun showError(t: Throwable?) {
        super.showError(t)
    }

    /**
     * Layout for this screen; every findViewById above expects the ids it contains.
     */
    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_cooperate_create_customer
    }
}

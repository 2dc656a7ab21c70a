/*
 * Shows one customer's details and offers the follow-up actions for that customer. A
 * CustomerDetailsPresenter, keyed by the customer id from the launching Intent, loads the data.
 * initView wires the header, tabs and member grids. The presenter then calls back into
 * responseOrganizationDetails and responseCustomerDetails, which fill the views and push contact
 * and record lists into the two tab fragments. Actions either start other activities for a result
 * or ask the presenter to act. onActivityResult sets one of several flags before calling
 * presenter.subscribe again, so the next responseCustomerDetails knows which fragment update to
 * make. When a change must reach the caller, needRefreshOnBack makes onBackPressed return
 * RESULT_OK.
 */
package com.sysator.cicada.tools.customer.details

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.itemdecoration.GridLayoutItemDecoration
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.conflict.ConflictActivity
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.project.more.ProjectMoreFragment
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.CustomerDetailBean
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.tools.customer.change.todevelop.ChangeToDevelopCustomerActivity
import com.sysator.cicada.tools.customer.change.tosigning.ChangeToSigningCustomerActivity
import com.sysator.cicada.tools.customer.contacts.createoredit.CreateOrEditContactsActivity
import com.sysator.cicada.tools.customer.contacts.fragment.ContactsListFragment
import com.sysator.cicada.tools.customer.edit.EditCustomerActivity
import com.sysator.cicada.tools.customer.project.RelationProjectListActivity
import com.sysator.cicada.tools.customer.record.create.CreateSituationRecordActivity
import com.sysator.cicada.tools.customer.record.fragment.SituationRecordListFragment
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBeanItem
import com.sysator.cicada.tools.customer.tag.MyCustomerTagAdapter
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.xtablayout.XTabLayout

/**
 * PresenterActivity gets its layout from getContentViewLayoutId and its presenter from
 * createPresenter, both overridden below.
 */
class CustomerDetailsActivity : PresenterActivity<CustomerDetailsContract.Presenter>(), CustomerDetailsContract.View {
    /**
     * Index of the tab last shown by showFragment. responseCustomerDetails reads it to decide
     * whether the record button or the add-contact button applies after a reload.
     */
    private var currentPosition: Int = 0
    /**
     * These four flags are set in onActivityResult just before presenter.subscribe and cleared by
     * responseCustomerDetails. That method handles at most one of them per response, checking
     * create-record, create-contact, edit-contact and delete-contact in that order.
     */
    private var isCreateContacts = false
    private var isCreateRecord = false
    private var isDeleteContacts = false
    private var isEditContacts = false

    /**
     * Whether the user may edit this customer, taken from CustomerDetailBean.isEdited. It stays
     * false until responseCustomerDetails sets it, so the more-actions icon and the add-contact
     * button stay hidden until then.
     */
    private var isParticipation = false
    /**
     * Once set, onBackPressed returns RESULT_OK to the caller; nothing in this class sets it back
     * to false.
     */
    private var needRefreshOnBack: Boolean = false
    /**
     * Set by responseOrganizationDetails to the last item that carries a customer_id, then passed
     * on to the edit and info screens.
     */
    var organizationDetailBeanItem: OrganizationDetailBeanItem? = null
    /**
     * Contact list position read from a 1282 result, used by the edit and delete branches of
     * responseCustomerDetails.
     */
    private var positionContacts = 0
    /**
     * Copy of the loaded contacts. Its size limits the add-contact button to fewer than 10
     * entries, and it is handed to the create-record screen.
     */
    private val contactInfos by lazy {
        ArrayList<ContactsInfoBean>()
    }
    private val recordInfos by lazy {
        ArrayList<RecordInfo>()
    }
    val customerId by lazy {
        intent.getStringExtra(KEY_CUSTOMER_ID)
    }
    /**
     * Chooses which action sheet the more icon opens: "1", "2" and "3" map to the high-seas,
     * develop and signing sheets, and any other value opens nothing.
     */
    private val customerType by lazy {
        intent.getStringExtra(KEY_CUSTOMER_TYPE)
    }
    /**
     * Shows the relation, identification and role groups in initView; responseCustomerDetails may
     * hide the role group again.
     */
    private val isSigningCustomer by lazy {
        intent.getBooleanExtra(KEY_IS_SIGNING_CUSTOMER, false)
    }
    /**
     * Order must match titles: index 0 is the record list and index 1 the contacts list.
     * showFragment and responseCustomerDetails index into this list by tab position. The contacts
     * fragment gets isParticipation as it stands when the list is first read, and later values
     * reach it through updateIsParticipation.
     */
    private val fragments by lazy {
        arrayListOf<Fragment>(SituationRecordListFragment.newInstance(), ContactsListFragment.newInstance(isParticipation))
    }
    var customerBean = CustomerDetailBean()
    private val tagTeamAdapter by lazy {
        MyCustomerTagAdapter(this)
    }
    /**
     * Tab labels, also used as fragment tags so that a fragment can be found again by its tab's
     * text.
     */
    private val titles by lazy {
        arrayListOf("情况记录", "联系人")
    }
    /**
     * Either "1" or "2". responseOrganizationDetails sets "1" when an organization item has a
     * customer_id. The value gates the info screen, the name icon and the personal detail group.
     */
    var isCustomerType = "2"

    private val contentViewLayoutId: Int = R.layout.activity_customer_details

    /**
     * Decides the customer kind from organization results. Every item is visited and each one
     * overwrites isCustomerType, so the last item decides. For items [with id, without id] the
     * result is "2", while organizationDetailBeanItem still holds the first item. An empty result
     * leaves isCustomerType as it was, which is "2" at start.
     */
    override fun responseOrganizationDetails(t: OrganizationDetailBean) {
        // initView makes the name key unclickable; it only becomes clickable once this response
        // arrives.
        findViewById<TextView>(R.id.txtCustomerNameKey).isClickable = true
        t.map {
            if (!TextUtils.isEmpty(it.customer_id)) {
                organizationDetailBeanItem = it
                isCustomerType = "1"
            } else {
                isCustomerType = "2"
            }

        }
        findViewById<IconFontTextView>(R.id.iftCustomerName).setVisibility(
                if (isCustomerType == "1") {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        )
        // Personal fields show only when the customer is not of kind "1".
        if (isCustomerType != "1") {
            findViewById<Group>(R.id.personalDetailInfo).visibility = View.VISIBLE
        } else {
            findViewById<Group>(R.id.personalDetailInfo).visibility = View.GONE
        }
    }

    /**
     * customerId is read from the Intent lazily here, when the presenter is built; getStringExtra
     * yields null if the extra is absent.
     */
    override fun createPresenter(): CustomerDetailsContract.Presenter {
        return CustomerDetailsPresenter(this, CustomerDetailsModule(), customerId)
    }

    override fun getContentViewLayoutId(): Int {
        return contentViewLayoutId
    }

    /**
     * Anything that depends on loaded details starts here in its empty or hidden state and is
     * updated by the response callbacks.
     */
    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = "客户详情"
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            // isParticipation is false until responseCustomerDetails sets it, and that method
            // updates this icon again.
            visibility = if (isParticipation) View.VISIBLE else View.GONE
            setIcon(0, 14, R.string.icon_more)
            singleClick {
                when (customerType) {
                    "1" -> {
                        showHighSeasSingleOperationActionSheet()
                    }
                    "2" -> {
                        showDevelopSingleOperationActionSheet()
                    }
                    "3" -> {
                        showSigningSingleOperationActionSheet()
                    }
                }
            }

        }

        findViewById<Group>(R.id.groupCustomerRelation).visibility = if (isSigningCustomer) View.VISIBLE else View.GONE
        findViewById<Group>(R.id.groupCustomerIdentification).visibility = if (isSigningCustomer) View.VISIBLE else View.GONE
        findViewById<Group>(R.id.groupCustomerRole).visibility = if (isSigningCustomer) View.VISIBLE else View.GONE

        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick {
                onBackPressed()
            }
        }
        findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            setIcon(0, 16, getString(R.string.icon_add))
            singleClick {
                // Both the floating add button and the record button start activities for results
                // (REQUEST_CREATE and REQUEST_ADD_RECORD), and each of those triggers a reload in
                // onActivityResult.
                startActivityWithTransition(CreateOrEditContactsActivity.newInstance(this@CustomerDetailsActivity, true, customerId), REQUEST_CREATE)
            }
        }
        findViewById<Button>(R.id.btnCreateRecord).apply {
            singleClick {
                // contactInfos is passed as it is at tap time, so it reflects the last details
                // response.
                startActivityWithTransition(CreateSituationRecordActivity.newIntent(this@CustomerDetailsActivity, customerId, contactInfos), REQUEST_ADD_RECORD)
            }
        }

        findViewById<TextView>(R.id.txtCustomerNameKey).apply {
            isClickable = false
            singleClick {
                // Ignores taps until details are loaded and, for kind "1", until an organization
                // item with an id is known. For any other kind the tap builds the bean but starts
                // nothing.
                if (TextUtils.isEmpty(customerBean.id) || (isCustomerType == "1" && TextUtils.isEmpty(organizationDetailBeanItem?.id))) return@singleClick
                var mCustomerInfoDetailsBean = CustomerInfoDetailsBean(customerBean.id, customerBean.name ?: "", customerBean.contactInfos, email = customerBean.email)
                if (isCustomerType == "1") {
                    startActivityWithTransition(CustomerInfoActivity.open(this@CustomerDetailsActivity, isCustomerType, mCustomerInfoDetailsBean, organizationDetailBeanItem))
                }
            }
        }
        findViewById<IconFontTextView>(R.id.iftCustomerName).apply {
            visibility = View.GONE

        }

        bindFragment()
        findViewById<IconFontTextView>(R.id.iftMore).apply {
            text = "查看更多 "
            setIcon(5, 5, R.string.icon_triangle_down)
            singleClick(ShowLoadMoreOnClick(this, this@CustomerDetailsActivity))
        }


        // Both member grids show five columns. responseCustomerDetails fills them by refreshing
        // their MemberAdapter.
        findViewById<RecyclerView>(R.id.recyclerViewSponsor).apply {
            layoutManager = GridLayoutManager(this@CustomerDetailsActivity, 5)
            adapter = ProjectMoreFragment.MemberAdapter()
            var decoration = GridLayoutItemDecoration()
            decoration.setStartAndEndDecoration(WindowUtils.dip2Px(14f))
            addItemDecoration(decoration)
        }
        findViewById<RecyclerView>(R.id.recyclerViewMember).apply {
            layoutManager = GridLayoutManager(this@CustomerDetailsActivity, 5)
            adapter = ProjectMoreFragment.MemberAdapter()
            var decoration = GridLayoutItemDecoration()
            decoration.setStartAndEndDecoration(WindowUtils.dip2Px(14f))
            addItemDecoration(decoration)
        }

    }

    /**
     * Builds one tab per title and adds the matching fragment for each, all hidden and tagged with
     * the tab's text, then selects the first tab. commitNowAllowingStateLoss runs the adds at
     * once, so showFragment and the tag lookup in responseCustomerDetails can find the fragments
     * right afterwards.
     */
    private fun bindFragment() {
        titles.map {
            findViewById<XTabLayout>(R.id.tabLayout).newTab().apply {
                text = it
            }
        }.forEach {
            findViewById<XTabLayout>(R.id.tabLayout).run {
                // Only the first tab added is marked selected, and this happens before the
                // listener is attached below.
                addTab(it, tabCount == 0)
            }
        }
        val trs = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { index, tab ->
            trs.add(R.id.fragmentLayout, tab, findViewById<XTabLayout>(R.id.tabLayout).getTabAt(index)?.text.toString())
                    .hide(tab)
        }
        trs.commitNowAllowingStateLoss()
        findViewById<XTabLayout>(R.id.tabLayout).setOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: XTabLayout.Tab) {
                showFragment(tab, false)
            }

            override fun onTabSelected(tab: XTabLayout.Tab) {
                showFragment(tab, true)
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }

        })
        // The listener was attached after the first tab was already selected, so the first
        // fragment is shown here directly rather than waiting for a selection callback.
        findViewById<XTabLayout>(R.id.tabLayout).getTabAt(0)?.run {
            select()
            this@CustomerDetailsActivity.showFragment(this, true)
        }
    }

    /**
     * Shows or hides the fragment at the tab's position and toggles the action for that tab: the
     * record button for tab 0, the add-contact button for any other tab. The add-contact button
     * appears only with fewer than 10 contacts and edit rights. With 9 contacts it shows; with 10
     * it is hidden.
     */
    fun showFragment(tab: XTabLayout.Tab, isShow: Boolean) {
        var trs = supportFragmentManager.beginTransaction()
        val index = tab.position
        val tabFragment = fragments[index]
        if (isShow) {
            trs.show(tabFragment)
            currentPosition = index
            if (index == 0) {
                findViewById<Button>(R.id.btnCreateRecord).visibility = View.VISIBLE
            } else {
                if (contactInfos.size < 10 && isParticipation) {
                    findViewById<FrameLayout>(R.id.flFloatingAction).visibility = View.VISIBLE
                } else {
                    findViewById<FrameLayout>(R.id.flFloatingAction).visibility = View.GONE
                }
            }
        } else {
            trs.hide(tabFragment)
            if (index == 0) {
                findViewById<Button>(R.id.btnCreateRecord).visibility = View.GONE
            } else {
                findViewById<FrameLayout>(R.id.flFloatingAction).visibility = View.GONE
            }
        }
        // commitAllowingStateLoss lets a tab switch commit even after state is saved. Unlike the
        // add in bindFragment, the change is scheduled rather than run at once.
        trs.commitAllowingStateLoss()
    }

    /**
     * Starts the conflict search for this customer. It passes the customer's scope, category and
     * source role, plus a single existing customer id (an empty string when the id is null).
     */
    fun gotoConflict() {
        val messageBean = ProjectCreateTempBean()
        messageBean.projectScope = customerBean.projectScope.toString()
        messageBean.projectCategory = customerBean.projectInfo?.projectCategory.toString()
        messageBean.roleId = customerBean.projectInfo?.sourceRole
        // Cleared before adding so the list holds only this customer.
        messageBean.customerInfos.existCustomerIds.clear()
        messageBean.customerInfos.existCustomerIds.add(customerBean.id ?: "")
        startActivityWithTransition(ConflictActivity.newInstance(this, messageBean, messageBean.projectScope))
    }

    /**
     * Action sheet for customerType "2". The when branches are keyed by item index, so the items
     * must stay in the order they are added.
     */
    private fun showDevelopSingleOperationActionSheet() {
        val actionPopupWindow = BottomActionPopupWindow(this)
        actionPopupWindow.cancel = "取消"
        actionPopupWindow.items.clear()
        actionPopupWindow.items.add("编辑客户")
        actionPopupWindow.items.add("转为签约客户")
        actionPopupWindow.items.add("投入公海")
        actionPopupWindow.items.add("转移客户")
        actionPopupWindow.items.add("利冲检索")
        actionPopupWindow.color = R.color.color07142e
        actionPopupWindow.setItemCheckedListener { index: Int ->
            when (index) {
                0 -> {//编辑客户
                    startActivityWithTransition(EditCustomerActivity.newIntent(this@CustomerDetailsActivity, 2, customerId, isCustomerType, organizationDetailBeanItem), REQUEST_EDIT_CUSTOMER)
                }
                1 -> {//转为签约客户
                    startActivityWithTransition(ChangeToSigningCustomerActivity.newIntent(this@CustomerDetailsActivity, customerBean.id ?: ""), REQUEST_TO_SIGIN)
                }
                2 -> {//投入公海
                    var dialog = TitleAndMessageDialog.newInstance("提示", "确定将此客户投入公海？", "确定", "取消").apply {
                        setOnClickListener(object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                // -1 is DialogInterface.BUTTON_POSITIVE, the confirm button; the
                                // transfer dialog in onActivityResult makes the same check by
                                // name.
                                if (i == -1) {
                                    // The matching callback, responseThrowHighSeas, marks a
                                    // refresh and closes this screen.
                                    presenter.throwHighSeas()
                                }
                            }
                        })
                    }
                    dialog.show(supportFragmentManager, null)
                }
                3 -> {//转移客户
                    // Opens member selection. The chosen members come back under
                    // REQUEST_PERSON_CHARGE, and the transfer is confirmed in onActivityResult.
                    startActivityWithTransition(ProjectMemberActivity.open(this@CustomerDetailsActivity, Params(title = "选择成员").apply {
                        type = 1
                    }), REQUEST_PERSON_CHARGE)
                }
                4 -> {//利冲检索
                    gotoConflict()
                }
            }
        }
        actionPopupWindow.show(findViewById<FrameLayout>(R.id.fragmentLayout))

    }

    /**
     * Action sheet for customerType "3"; as with the develop sheet, the indices follow the order
     * of the items.
     */
    private fun showSigningSingleOperationActionSheet() {
        val actionPopupWindow = BottomActionPopupWindow(this)
        actionPopupWindow.cancel = "取消"
        actionPopupWindow.items.clear()
        actionPopupWindow.items.add("编辑客户")
        actionPopupWindow.items.add("转为开发客户")
        actionPopupWindow.items.add("转移客户")
        actionPopupWindow.items.add("快速立项")
        actionPopupWindow.items.add("利冲检索")
        actionPopupWindow.color = R.color.color07142e
        actionPopupWindow.setItemCheckedListener { index: Int ->
            when (index) {
                0 -> {
                    startActivityWithTransition(EditCustomerActivity.newIntent(this@CustomerDetailsActivity, 3, customerId!!, isCustomerType, organizationDetailBeanItem), REQUEST_EDIT_CUSTOMER)
                }
                1 -> {//转为开发客户
                    startActivityWithTransition(ChangeToDevelopCustomerActivity.newIntent(this@CustomerDetailsActivity, customerBean.id ?: ""), REQUEST_TO_DEVELOP)
                }
                2 -> {//转移客户
                    startActivityWithTransition(ProjectMemberActivity.open(this@CustomerDetailsActivity, Params(title = "选择成员").apply {
                        type = 1
                    }), REQUEST_PERSON_CHARGE)

                }
                3 -> {//快速立项
                    showSelectProjectTypeDialog()
                }
                4 -> {//利冲检索
                    gotoConflict()
                }
            }
        }
        actionPopupWindow.show(findViewById<FrameLayout>(R.id.fragmentLayout))
    }

    private fun showSelectProjectTypeDialog() {
        // Loads the project type list and hands the result to a ProjectTypeSubscriber bound to
        // this activity.
        ProjectTypeRepo.loadProjectTypeList(ProjectTypeSubscriber(this@CustomerDetailsActivity))
    }

    /**
     * Action sheet for customerType "1", offering only edit and pick-from-high-seas.
     */
    private fun showHighSeasSingleOperationActionSheet() {
        val actionPopupWindow = BottomActionPopupWindow(this)
        actionPopupWindow.cancel = "取消"
        actionPopupWindow.items.clear()
        actionPopupWindow.items.add("编辑客户")
        actionPopupWindow.items.add("公海挑入")
        actionPopupWindow.color = R.color.color07142e
        actionPopupWindow.setItemCheckedListener { index: Int ->
            when (index) {
                0 -> {
                    startActivityWithTransition(EditCustomerActivity.newIntent(this@CustomerDetailsActivity, 1, customerId, isCustomerType, organizationDetailBeanItem), REQUEST_EDIT_CUSTOMER)
                }
                1 -> {
                    // Its callback, responseCheckFromHighSeas, marks a refresh and closes the
                    // screen.
                    presenter.checkFromHighSeas()
                }
            }
        }
        actionPopupWindow.show(findViewById<FrameLayout>(R.id.fragmentLayout))
    }

    /**
     * Fills the screen from freshly loaded details. The local lists and isParticipation are
     * updated first because the visibility checks just below read them; the bean is stored
     * afterwards for the action handlers. The final block pushes data to the tab fragments
     * according to which flag onActivityResult set, and does a full refresh of both lists when
     * none is set.
     */
    override fun responseCustomerDetails(customerBean: CustomerDetailBean) {
        this.contactInfos.clear()
        this.contactInfos.addAll(customerBean.contactInfos)
        this.recordInfos.clear()
        this.recordInfos.addAll(customerBean.recordInfos)
        isParticipation = customerBean.isEdited ?: false
        (supportFragmentManager.findFragmentByTag(findViewById<XTabLayout>(R.id.tabLayout).getTabAt(1)?.text.toString()) as? ContactsListFragment)?.updateIsParticipation(isParticipation)
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = if (isParticipation) View.VISIBLE else View.GONE
        // A relation count of 0 shows as none and makes the relation key do nothing; any other
        // count opens the related project list for this customer.
        findViewById<TextView>(R.id.txtCustomerRelationValue).text = if (customerBean.count == 0) "无" else customerBean.count.toString()
        findViewById<TextView>(R.id.txtCustomerRelationKey).singleClick {
            if (customerBean.count == 0) {
                return@singleClick
            }
            startActivityWithTransition(RelationProjectListActivity.newInstance(this, customerId))
        }
        // Repeats showFragment's button rule for the current tab, because the contact count or
        // edit rights may have changed with this response.
        if (currentPosition == 0) {
            findViewById<Button>(R.id.btnCreateRecord).visibility = View.VISIBLE
        } else {
            if (contactInfos.size < 10 && isParticipation) {
                findViewById<FrameLayout>(R.id.flFloatingAction).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayout>(R.id.flFloatingAction).visibility = View.GONE
            }
        }
        this.customerBean = customerBean
        findViewById<TextView>(R.id.txtCustomerNameValue).text = customerBean.name
        findViewById<TextView>(R.id.txtCustomerStatusValue).text = customerBean.statusName
        findViewById<TextView>(R.id.txtPersonalEmailValue).text = customerBean.email
        findViewById<TextView>(R.id.txtPersonalIDCardValue).text = customerBean.personalIDCard
        findViewById<TextView>(R.id.txtPersonalAddressValue).text = customerBean.personalAddress
        // The tag area and its empty hint are mutually exclusive: an empty label list shows only
        // the hint.
        tagTeamAdapter.set(customerBean.labelInfos)
        findViewById<TagLayout>(R.id.txtCustomerTagValue).setAdapter(tagTeamAdapter)
        if (customerBean.labelInfos.isEmpty()) {
            findViewById<TextView>(R.id.txtEmpty).visibility = View.VISIBLE
            findViewById<TagLayout>(R.id.txtCustomerTagValue).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.txtEmpty).visibility = View.GONE
            findViewById<TagLayout>(R.id.txtCustomerTagValue).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.editSourceValue).text = if (TextUtils.isEmpty(customerBean.source)) "无" else customerBean.source

        // The adapter may sit inside AbsAdapterWrapper layers. The loop unwraps them until a
        // MemberAdapter is reached and throws if the chain ends on anything else. With the adapter
        // set in initView, the loop ends at once.
        findViewById<RecyclerView>(R.id.recyclerViewSponsor).adapter?.let { sponsorAdapter ->
            var target: RecyclerView.Adapter<*>? = sponsorAdapter
            // unwrap nested wrappers until the member adapter is reached
            while (target is AbsAdapterWrapper<*> && target !is ProjectMoreFragment.MemberAdapter) {
                target = target.wrappedAdapter
            }
            (target as? ProjectMoreFragment.MemberAdapter
                    ?: throw IllegalStateException("there are less than 1 ${ProjectMoreFragment.MemberAdapter::class} instance"))
                    .refresh(customerBean.principalInfos, null)
        }
        // Same unwrapping for the participant grid, which receives participantInfos instead of
        // principalInfos.
        findViewById<RecyclerView>(R.id.recyclerViewMember).adapter?.let { memberAdapter ->
            var target: RecyclerView.Adapter<*>? = memberAdapter
            // unwrap nested wrappers until the member adapter is reached
            while (target is AbsAdapterWrapper<*> && target !is ProjectMoreFragment.MemberAdapter) {
                target = (target as AbsAdapterWrapper<*>).wrappedAdapter
            }
            (target as? ProjectMoreFragment.MemberAdapter
                    ?: throw IllegalStateException("there are less than 1 ${ProjectMoreFragment.MemberAdapter::class} instance"))
                    .refresh(customerBean.participantInfos, null)
        }
        findViewById<TextView>(R.id.txtProjectDescriptionValue).text = if (TextUtils.isEmpty(customerBean.remark)) "无" else customerBean.remark
        findViewById<TextView>(R.id.txtProjectResponsibleKey).text = "负责人"
        findViewById<TextView>(R.id.txtJoinKey).text = "参与人"
        // For customerType "2" the identification always reads none; otherwise it shows the
        // project name, falling back to none when that is absent.
        findViewById<TextView>(R.id.txtIdentificationValue).text = (if (customerType == "2") null else customerBean.projectInfo?.name)
                ?: "无"
        // projectScopeType is compared through its string form. A value whose toString is "1"
        // picks the case-type label and, together with isSigningCustomer, decides whether the role
        // group shows.
        findViewById<TextView>(R.id.txtIdentificationKey).text = if (customerBean.projectScopeType.toString() == "1") "类型/审理阶段" else "业务类型"
        if (isSigningCustomer && customerBean.projectScopeType.toString() == "1") {
            findViewById<Group>(R.id.groupCustomerRole).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtRoleKey).text = "委托身份"
            findViewById<TextView>(R.id.txtRoleValue).text = customerBean.projectInfo?.sourceRoleName ?: "无"
        } else {
            findViewById<Group>(R.id.groupCustomerRole).visibility = View.GONE
        }

        // Only the first set flag is handled and cleared. A new record refreshes the record list.
        // Contact changes update the contacts held by the record list, then patch the contacts
        // list.
        if (isCreateRecord) {
            isCreateRecord = false
            (fragments[0] as SituationRecordListFragment).refreshDatas(customerBean.recordInfos, customerBean.contactInfos)
        } else if (isCreateContacts) {
            isCreateContacts = false
            (fragments[0] as SituationRecordListFragment).changeContactInfos(customerBean.contactInfos)
            (fragments[1] as ContactsListFragment).refreshDatas(customerBean.contactInfos)
        } else if (isEditContacts) {
            isEditContacts = false
            // If the edited position no longer exists, for example position 3 with 3 contacts, the
            // fragments are left as they are.
            if (customerBean.contactInfos.size <= positionContacts) return
            (fragments[0] as SituationRecordListFragment).changeContactInfos(customerBean.contactInfos)
            (fragments[1] as ContactsListFragment).changePositionData(customerBean.contactInfos[positionContacts], positionContacts)
        } else if (isDeleteContacts) {
            isDeleteContacts = false
            (fragments[0] as SituationRecordListFragment).changeContactInfos(customerBean.contactInfos)
            (fragments[1] as ContactsListFragment).removePositionData(positionContacts)
        } else {
            (fragments[0] as SituationRecordListFragment).refreshDatas(customerBean.recordInfos, customerBean.contactInfos)
            (fragments[1] as ContactsListFragment).refreshDatas(customerBean.contactInfos)
        }

    }

    /**
     * Each of these three results means the customer's state changed, so the caller is told to
     * refresh and the screen closes.
     */
    override fun responseThrowHighSeas() {
        needRefreshOnBack = true
        onBackPressed()
    }

    override fun responseCheckFromHighSeas() {
        needRefreshOnBack = true
        onBackPressed()
    }

    override fun responseTransferCustomer() {
        needRefreshOnBack = true
        onBackPressed()
    }

    /**
     * Cancelled or failed results are ignored for every request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // After a type conversion this screen closes with RESULT_OK.
            REQUEST_TO_SIGIN, REQUEST_TO_DEVELOP -> {
                needRefreshOnBack = true
                onBackPressed()

            }
            // Edits reload the details here and still report a refresh to the caller when leaving.
            REQUEST_EDIT_CUSTOMER -> {
                needRefreshOnBack = true
                presenter.subscribe()
            }

            REQUEST_PERSON_CHARGE -> {
                //选择负责人
                data ?: return
                // Member ids from the picker; an empty selection shows no dialog.
                val members = data.getParcelableArrayListExtra<MemberBean>("users")
                val ids = ArrayList<String>()
                members.forEach {
                    ids.add(it.id)
                }
                if (ids.size > 0) {
                    val dialog = TitleAndMessageDialog.newInstance("提示", "确认转移客户？", "确定", "取消").setOnClickListener(object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The matching callback, responseTransferCustomer, then closes the
                                // screen with RESULT_OK.
                                presenter.transferCustomer(ids)
                            }
                        }
                    })
                    dialog.show(supportFragmentManager, null)
                }
            }

            REQUEST_ADD_RECORD -> {
                //添加情况记录返回需要刷新
                isCreateRecord = true
                presenter.subscribe()
            }
            REQUEST_CREATE -> {
                //新建联系人处理
                isCreateContacts = true
                presenter.subscribe()
            }

            // Contact edit or delete results. Any operation other than EDIT_CONTACT counts as a
            // delete, and the position defaults to 0 when missing.
            1282 -> {
                //操作联系人
                data ?: return
                val operation = data.getStringExtra("key_operation")
                if (operation == "EDIT_CONTACT") {
                    //编辑联系人
                    isEditContacts = true
                } else {
                    //删除联系人
                    isDeleteContacts = true
                }
                positionContacts = data.getIntExtra("contract_position", 0)
                presenter.subscribe()
            }

            // Record edit or delete results patch the record list in place without reloading the
            // details; the position defaults to 0 when missing.
            2448, 2449 -> {
                //编辑 或者删除 情况记录 之后
                data ?: return
                val position = data.getIntExtra("call_record_position", 0)
                val recordInfo = data.getParcelableExtra<RecordInfo>("call_record_info")
                (fragments[0] as SituationRecordListFragment).changePositionData(recordInfo, position)
            }
        }
    }

    /**
     * Reports RESULT_OK before finishing when needRefreshOnBack is set; otherwise the result is
     * left untouched.
     */
    override fun onBackPressed() {
        if (needRefreshOnBack) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    /**
     * Request codes 16 to 21 must stay distinct from each other and from the literal codes 1282,
     * 2448 and 2449 handled in onActivityResult.
     */
    companion object {

        private const val KEY_CUSTOMER_ID = "customer_id"
        private const val KEY_CUSTOMER_TYPE = "customer_type"
        private const val KEY_IS_SIGNING_CUSTOMER = "Signing_Customer"

        private const val REQUEST_EDIT_CUSTOMER = 16
        private const val REQUEST_TO_DEVELOP = 17
        private const val REQUEST_TO_SIGIN = 18
        private const val REQUEST_PERSON_CHARGE = 19
        private const val REQUEST_ADD_RECORD = 20
        private const val REQUEST_CREATE = 21
        /**
         * Builds the launch Intent. customerType chooses the action sheet, and isSigningCustomer,
         * false by default, shows the signing-only groups.
         */
        fun newIntent(context: Context, id: String, customerType: String, isSigningCustomer: Boolean = false): Intent {
            val intent = Intent(context, CustomerDetailsActivity::class.java)
            intent.putExtra(KEY_CUSTOMER_ID, id)
            intent.putExtra(KEY_CUSTOMER_TYPE, customerType)
            intent.putExtra(KEY_IS_SIGNING_CUSTOMER, isSigningCustomer)
            return intent
        }
    }

}

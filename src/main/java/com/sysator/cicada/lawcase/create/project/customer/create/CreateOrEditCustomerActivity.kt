/*
 * Drives a screen that creates or edits a customer through a five-column grid list, with
 * CreateOrEditCustomerAdapter holding the working customer bean, the selected people and tags, and
 * the per-field error flags. newIntent sets the mode, the optional existing bean and the list
 * position. In edit mode the presenter is asked for organization details, and
 * responseOrganizationDetails folds the reply into the same bean the adapter shows. Picker screens
 * report back through onActivityResult, keyed by the REQUEST_ constants, and each branch updates
 * adapter state and refreshes part of the list. The confirm button validates in a fixed order,
 * copies the selections into the bean and asks the presenter for a duplicate check. showExistError
 * and continueCreateCustomer are the view callbacks that show a duplicate dialog or hand the bean
 * back to the caller.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import android.app.Activity
import android.content.Context
import android.app.AlertDialog
import android.content.Intent
import android.text.TextUtils
import android.view.MotionEvent
import android.widget.Button

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysator.cicada.R
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.CustomerRepeatInfo
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBeanItem
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean
import com.sysator.cicada.tools.customer.tag.CustomerTagBean
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 新建/编辑客户
 */
class CreateOrEditCustomerActivity : PresenterActivity<CreateOrEditCustomerContract.Presenter>(),
    CreateOrEditCustomerContract.View {
    /**
     * Defaults to true when the extra is absent, so an intent without KEY_IS_CREATE opens in
     * create mode.
     */
    private val isCreate by lazy {
        intent.getBooleanExtra(KEY_IS_CREATE, true)
    }
    /**
     * Is -1 when absent, and is only echoed back in the edit-mode result of
     * continueCreateCustomer.
     */
    private val position by lazy {
        intent.getIntExtra(
            KEY_POSITION,
            -1
        )
    }
    /**
     * Null in create mode or when newIntent got no bean, and every use is null-safe. When present,
     * initView gives this same instance to the adapter, so edits made later in
     * responseOrganizationDetails show in the list.
     */
    private val customerInfoDetailBean: CustomerInfoDetailsBean? by lazy {
        intent.getParcelableExtra(
            KEY_CUSTOMER_INFO
        )
    }
    private val adapter by lazy { CreateOrEditCustomerAdapter(this@CreateOrEditCustomerActivity) }
    /**
     * Used only by dispatchTouchEvent, which passes it every touch event together with the back
     * button view.
     */
    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(
            this
        )
    }

    override fun createPresenter(): CreateOrEditCustomerContract.Presenter =
        CreateOrEditCustomerPresenter(this, CreateOrEditCustomerModule())

    override fun getContentViewLayoutId(): Int = R.layout.activity_create_edit_customer

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = if (isCreate) "新建客户" else "编辑客户"

        //查询客户企业信息
        if (!isCreate) {
            // The organization lookup runs only in edit mode and only for a non-empty customer id;
            // the presenter's reply is handled by responseOrganizationDetails.
            customerInfoDetailBean?.id?.let {
                if (it.isNotEmpty()) {
                    presenter.getOrganizationDetails(it)
                }
            }
        }

        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick {
                onBackPressed()
            }
        }

        adapter.isCreate = isCreate
        // Fills one false flag per contact in each list so the flag indexes line up with
        // contactInfos; the confirm check writes into these lists by contact index.
        customerInfoDetailBean?.let {
            adapter.customerInfoBean = it
            adapter.contactsNameList.clear()
            adapter.contactsPhoneList.clear()
            for (item in adapter.customerInfoBean.contactInfos) {
                adapter.contactsNameList.add(false)
                adapter.contactsPhoneList.add(false)
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The span count of 5 is repeated in CustomerSpanDecoration.setSpanSize, so a change
            // to one needs the same change to the other or the spacing goes out of step.
            layoutManager = GridLayoutManager(this@CreateOrEditCustomerActivity, 5)
            addItemDecoration(CustomerItemDecoration().apply {
                setStartAndEndDecoration(WindowUtils.dip2Px(14f))
            })
            addItemDecoration(CustomerSpanDecoration().apply {
                setSpanSize(5)
                setStartAndEndDecoration(WindowUtils.dip2Px(14f))
                setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.7f))
                setVerticalMiddleDecoration(WindowUtils.dip2Px(20f))
            })
            adapter = this@CreateOrEditCustomerActivity.adapter
        }

        val confirm = findViewById<Button>(R.id.btnConfirm)
        // Checks run in order: customer name, each contact's name then phone, the adapter's
        // person-name check, status, then charge person. The first failure shows a toast, sets its
        // error flag, refreshes the list and ends the click.
        confirm.singleClick {
            if (adapter.customerInfoBean.name.isEmpty()) {
                ToastUtils.showToast("客户名称不能为空")
                adapter.isErrorCustomerName = true
                adapter.notifyDataSetChanged()
                return@singleClick
            }

            // Inside any, a missing name or phone leaves the whole click handler through
            // return@singleClick, so only the first incomplete contact is flagged. Complete
            // contacts yield false.
            if (adapter.customerInfoBean.contactInfos.any {
                    if (it.contactName.isNullOrEmpty()) {
                        ToastUtils.showToast("联系人不能为空")
                        // indexOf maps the contact back to its position in the flag lists that
                        // initView filled.
                        adapter.contactsNameList[adapter.customerInfoBean.contactInfos.indexOf(it)] =
                            true
                        adapter.notifyDataSetChanged()

                        return@singleClick
                    } else if (it.contactPhone.isNullOrEmpty()) {
                        ToastUtils.showToast("联系电话不能为空")
                        adapter.contactsPhoneList[adapter.customerInfoBean.contactInfos.indexOf(it)] =
                            true
                        adapter.notifyDataSetChanged()

                        return@singleClick
                    } else {
                        false
                    }
                }) {
                return@singleClick
            }

            if (!adapter.checkPersonNameValid()) {
                return@singleClick
            }

            if (adapter.customerInfoBean.statusId.isNullOrEmpty()) {
                ToastUtils.showToast("请选择客户状态")
                adapter.isErrorCustomerType = true
                // The status and charge-person failures refresh only headers 0 and 1 through
                // changeHeader instead of rebuilding the whole list.
                adapter.changeHeader(0)
                return@singleClick
            }

            if (adapter.chargePerson.isNullOrEmpty()) {
                ToastUtils.showToast("请选择负责人")
                adapter.isErrorChargePerson = true
                adapter.changeHeader(1)
                return@singleClick
            }

            // The ids are rebuilt from scratch on each confirm, so pressing confirm again does not
            // duplicate principal ids.
            adapter.customerInfoBean.principaIds.clear()
            adapter.chargePerson.forEach {
                adapter.customerInfoBean.principaIds.add(it.id)
            }

            // Always replaced with a new list, which stays empty when no members are chosen.
            adapter.customerInfoBean.participantIds = arrayListOf()
            if (!adapter.member.isNullOrEmpty()) {
                adapter.member.forEach {
                    adapter.customerInfoBean.participantIds!!.add(it.id)
                }
            }

            // customerType starts as "1" and changes in responseOrganizationDetails or in the
            // REQUEST_CUSTOM_TYPE result. For "1", enterpriseInfos is reduced to one item copied
            // from organizationSearchBean, and every field is null when that bean is null.
            if (this@CreateOrEditCustomerActivity.customerType == "1") {
                val organizationSearchBean = adapter.customerInfoBean.organizationSearchBean
                adapter.customerInfoBean.enterpriseInfos.clear()
                adapter.customerInfoBean.enterpriseInfos.add(
                    OrganizationDetailBeanItem(
                        address = organizationSearchBean?.address,
                        credit_no = organizationSearchBean?.credit_no,
                        enterprise_name = organizationSearchBean?.name,
                        oper_name = organizationSearchBean?.oper_name,
                        regist_capi = organizationSearchBean?.regist_capi,
                        regist_mobile = organizationSearchBean?.regist_mobile,
                        scope = organizationSearchBean?.scope
                    )
                )
            }

            // Tags are replaced only when the adapter holds some. With none selected, the bean
            // keeps its earlier tags list. Entries with a null id are skipped.
            if (!adapter.tags.isNullOrEmpty()) {
                adapter.customerInfoBean.tags = arrayListOf()
                adapter.tags.forEach {
                    if (it.id != null) {
                        adapter.customerInfoBean.tags!!.add(it.id!!)
                    }
                }
            }

            presenter.checkContactExist(
                adapter.customerInfoBean.name,
                adapter.customerInfoBean.contactInfos
            )
        }
    }

    /**
     * Read by the confirm lambda only when the button is clicked, so the fact that it is declared
     * after initView does not matter.
     */
    private var customerType = "1"
    private var organizationDetailBeanItem: OrganizationDetailBeanItem? = null
    /**
     * Walks every item, and the last item decides the type: "1" if its customer_id is non-empty,
     * else "2". organizationDetailBeanItem keeps the last item that had a customer_id. For
     * example, items [with id, without id] give "2" even though the item is stored. An empty reply
     * leaves customerType unchanged.
     */
    override fun responseOrganizationDetails(t: OrganizationDetailBean) {
        //客户企业信息
        t.forEach {
            if (!TextUtils.isEmpty(it.customer_id)) {
                customerType = "1"
                organizationDetailBeanItem = it
            } else {
                customerType = "2"
            }
        }
        this@CreateOrEditCustomerActivity.customerInfoDetailBean?.customType = customerType
        if (this@CreateOrEditCustomerActivity.customerInfoDetailBean?.customType == "1") {
            this@CreateOrEditCustomerActivity.customerInfoDetailBean?.let {
                it.organizationId = organizationDetailBeanItem?.id

                val organizationSearchBean = it.organizationSearchBean
                organizationDetailBeanItem?.let { bean ->
                    organizationSearchBean?.let { item ->
                        item.customer_id = it.id
                        item.regist_mobile = bean.regist_mobile
                        item.address = bean.address
                        item.credit_no = bean.credit_no
                        item.oper_name = bean.oper_name
                        item.regist_capi = bean.regist_capi
                        item.name = bean.enterprise_name
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Receives the result of presenter.searchOrganization, called from the REQUEST_ORGANIZATION
     * branch, and passes it to the adapter.
     */
    override fun showOrganizationInfo(t: OrganizationSearchBean) {
        adapter.setOrganizationData(t)
    }

    /**
     * A null or empty list shows nothing, and only the first entry is used. The trailing "," after
     * the phone is replaced by "。", so "客户已存在，客户名称：A，联系电话：B," becomes "…联系电话：B。" before the hint
     * is appended.
     */
    override fun showExistError(customerRepeatInfoList: ArrayList<CustomerRepeatInfo>?) {
        if (!customerRepeatInfoList.isNullOrEmpty()) {
            val msg = StringBuilder("客户已存在，")
            customerRepeatInfoList.first().let { bean ->
                msg.append("客户名称：${adapter.customerInfoBean.name}，联系电话：${bean.contactPhone},")
            }
            msg.replace(msg.length - 1, msg.length, "。")
            msg.append("请去<选择已有客户>里添加客户")
            AlertDialog.Builder(this, R.style.Dialog_Global)
                .setTitle("错误")
                .setMessage(msg.toString())
                .setPositiveButton("确认") { dialog, _ -> dialog.dismiss() }
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Both branches put the bean. Edit mode also returns position so the caller can tell which
     * entry was edited. setResult must come before onBackPressed closes the screen.
     */
    override fun continueCreateCustomer() {
        val intent = Intent()
        if (isCreate) {
            intent.putExtra(KEY_CUSTOMER_INFO, adapter.customerInfoBean)
        } else {
            intent.putExtra(KEY_CUSTOMER_INFO, adapter.customerInfoBean)
            intent.putExtra(KEY_POSITION, position)
        }
        setResult(Activity.RESULT_OK, intent)
        onBackPressed()
    }

    /**
     * super.dispatchTouchEvent runs only when the holder returns true; a false result swallows the
     * event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(
            ev,
            findViewById(R.id.iftActionLeft)
        ) && super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and null data are ignored. The !! on expected extras throws if a
        // picker omits them.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_CUSTOMER_TYPE -> {//客户状态
                    val single = data.getParcelableExtra<SingleItemBean>("single_choice")!!
                    adapter.customerStatusName = single.name
                    adapter.customerInfoBean.statusId = single.id
                    adapter.changeHeader(0)
                }
                // customerType is set as well so confirm takes the right enterprise branch. When
                // the chosen type differs from the adapter's cacheCustomType, the adapter data is
                // cleared.
                REQUEST_CUSTOM_TYPE -> {
                    adapter.customerInfoBean.customType = data.getStringExtra("customType")
                    customerType = data.getStringExtra("customType")!!
                    if (adapter.customerInfoBean.customType != adapter.cacheCustomType) {
                        adapter.clearAllData()
                        adapter.changeHeader(0)
                    }
                }
                // When keyIsNoContent is true, the typed text becomes the organization name
                // directly. Otherwise the presenter searches for the name, and the result arrives
                // in showOrganizationInfo.
                REQUEST_ORGANIZATION -> {//搜素企业
                    val organization = data.getStringExtra("organization")
                    val keyIsNoContent = data.getBooleanExtra("keyIsNoContent", false)
                    //判断是否为空 true 则为输入的内容 false 则为搜索到的名称
                    if (keyIsNoContent) {
                        val organizationSearchBean = OrganizationSearchBean()
                        organizationSearchBean.name = organization
                        adapter.setOrganizationData(organizationSearchBean)
                    } else {
                        presenter.searchOrganization(organization!!)
                    }
                }
                // Clears the old charge people, removes the child rows of section 1, swaps in the
                // returned users and reinserts the rows, in that order.
                REQUEST_PERSON_CHARGE -> {//负责人
                    adapter.chargePerson.clear()
                    adapter.removeChildren(1)
                    adapter.chargePerson =
                        data.getParcelableArrayListExtra("users")!!
                    adapter.insertChildren(1)
                }
                // Same sequence as the charge-person branch, applied to the member list and
                // section 2.
                REQUEST_PERSON_MEMBER -> {//成员
                    adapter.member.clear()
                    adapter.removeChildren(2)
                    adapter.member =
                        data.getParcelableArrayListExtra("users")!!
                    adapter.insertChildren(2)
                }
                REQUEST_REMARK -> {//备注
                    adapter.customerInfoBean.remark = data.getStringExtra("description")
                    adapter.changeHeader(3)
                }
                // The returned tags replace both adapter.tags and the tag sub-adapter's content; a
                // null list throws at the !!.
                REQUEST_CUSTOMER_TAG -> {//标签
                    val list =
                        data.getParcelableArrayListExtra<CustomerTagBean>("selectedTag")
                    adapter.tags.clear()
                    adapter.tags.addAll(list!!)
                    adapter.tagTeamAdapter.set(list)
                    adapter.changeHeader(0)
                }
            }
        }
    }

    companion object {
        /**
         * The defaults give create mode with no bean and position -1. Edit callers pass isCreate
         * false, the bean and its list position.
         */
        fun newIntent(
            context: Context,
            isCreate: Boolean,
            bean: CustomerInfoDetailsBean? = null,
            position: Int = -1
        ): Intent {
            val intent = Intent(context, CreateOrEditCustomerActivity::class.java)
            intent.putExtra(KEY_IS_CREATE, isCreate)
            intent.putExtra(KEY_POSITION, position)
            intent.putExtra(KEY_CUSTOMER_INFO, bean)
            return intent
        }

        private const val KEY_IS_CREATE = "isCreate"
        /**
         * These keys are public because callers read the extras returned by
         * continueCreateCustomer; KEY_IS_CREATE is only read inside this class.
         */
        const val KEY_POSITION = "position"
        const val KEY_CUSTOMER_INFO = "customer_info"

        /**
         * The request codes must stay distinct, because onActivityResult tells pickers apart only
         * by these values.
         */
        const val REQUEST_ORGANIZATION = 0x108
        const val REQUEST_CUSTOMER_TYPE = 0x109
        const val REQUEST_CUSTOM_TYPE = 0x107
        const val REQUEST_PERSON_CHARGE = 0x129
        const val REQUEST_PERSON_MEMBER = 0x139
        const val REQUEST_REMARK = 0x149
        const val REQUEST_CUSTOMER_TAG = 0x119
    }
}

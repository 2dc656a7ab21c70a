/*
 * An Android screen that edits an existing customer: it reads a mode, a customer id and a customer
 * kind from its launch intent and gives display and editing to EditCustomerAdapter, which holds
 * the editable customerBean. The presenter, built with the customer id, sends back the customer
 * detail, the project scope list and organization search results, and each one is pushed into the
 * adapter. Results returned under the REQUEST_* codes arrive in onActivityResult, which writes the
 * chosen value into the adapter's bean and refreshes only the affected header or child rows. A
 * successful save ends in responseCreateCustomer, which reports RESULT_OK and closes the screen.
 */
package com.sysator.cicada.tools.customer.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import androidx.recyclerview.widget.GridLayoutManager
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.CustomerDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBeanItem
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import kotlinx.android.synthetic.main.activity_create_customer.*

class EditCustomerActivity : PresenterActivity<EditCustomerContract.Presenter>(),
    EditCustomerContract.View {
    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    // Defaults to 2 when the extra is missing; the adapter receives type == 2 and type == 1 as its
    // two flags, so mode 3 passes false for both.
    private val type by lazy {
        intent.getIntExtra(KEY_TYPE, 2)
    }
    private val customerId by lazy {
        intent.getStringExtra(KEY_CUSTOMER_ID)
    }

    private val customerType by lazy {
        intent.getStringExtra(CUSTOMER_TYPE)
    }
    // Assigned only in initView when customerType is "1", and read in requestCustomerDetails under
    // the same condition, so that read must come after initView.
    private lateinit var orgDetailBean : OrganizationDetailBeanItem
    // Lazy and built with presenter, so its first access must come after the presenter exists.
    private val adapter by lazy {
        EditCustomerAdapter(this, presenter,
            type == 2,
            type == 1)
    }

    companion object {

        private const val KEY_TYPE = "type"
        private const val KEY_CUSTOMER_ID = "customer_id"
        private const val CUSTOMER_TYPE = "customerType"
        private const val ORGANIZATION_DETAIL = "organizationDetailBeanItem"
        /**
         * The organization detail is optional and is read back only when customerType is "1".
         */
        fun newIntent(context: Context, type: Int, customerId: String, customerType: String, organizationDetailBeanItem: OrganizationDetailBeanItem?=null): Intent {
            val intent = Intent(context, EditCustomerActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            intent.putExtra(KEY_CUSTOMER_ID, customerId)
            intent.putExtra(CUSTOMER_TYPE, customerType)
            intent.putExtra(ORGANIZATION_DETAIL,organizationDetailBeanItem)
            return intent
        }


        /**
         * Consecutive codes 256 to 264 that tell apart the results handled in onActivityResult.
         */
        const val REQUEST_CUSTOMER_TYPE = 256
        const val REQUEST_CUSTOMER_TAG = 257
        const val REQUEST_PERSON_CHARGE = 258
        const val REQUEST_PERSON_MEMBER = 259
        const val REQUEST_PROJECT_TYPE = 260
        const val REQUEST_TYPE_IDENITY = 261
        const val REQUEST_REMARK = 262
        const val REQUEST_CUSTOM_TYPE = 263
        const val REQUEST_ORGANIZATION = 264

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of &&, a false result from the gesture holder skips super, so the event is not
        // dispatched to the views and false is returned.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft) && super.dispatchTouchEvent(ev)
    }

    override fun createPresenter(): EditCustomerContract.Presenter = EditCustomerPresenter(
        this, EditCustomerModule(), customerId)


    override fun showOrganizationInfo(t: OrganizationSearchBean) {
        adapter.setOrganizationData(t)
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_create_customer
    override fun showError(t: Throwable?) {
        // Server errors with a message are shown as a toast, a null message is dropped silently,
        // and every other error goes to the base handler.
        if (t is HttpResultException) {
            val message = t.message
            if (message == null) {
                return
            }
            ToastUtils.showToast(message)
        }else{
            super.showError(t)
        }
    }
    override fun initView() {
        if (customerType == "1"){
            orgDetailBean = intent.getParcelableExtra(ORGANIZATION_DETAIL)
        }
        // The title's middle part comes from getTypeName, which is empty for an unknown mode.
        iftTitle.text = "编辑${getTypeName()}客户"
        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        iftActionLeft.singleClick {
            onBackPressed()
        }
        // Five columns; the grid decoration below is given the same span size of 5 so its spacing
        // matches.
        recyclerView.layoutManager = GridLayoutManager(this,5)
        recyclerView.addItemDecoration(CustomerDecoration().apply {
            setStartAndEndDecoration(WindowUtils.dip2Px(14f))
        })
        recyclerView.addItemDecoration(CustomerGridDecoration().apply {
            setSpanSize(5)
            setStartAndEndDecoration(WindowUtils.dip2Px(14f))
            setHorizontalMiddleDecoration(WindowUtils.dip2Px(51.70f))
            setVerticalMiddleDecoration(WindowUtils.dip2Px(20f))
        })
        recyclerView.adapter = adapter

    }

    // Maps modes 3, 2 and 1 to their labels; any other value yields an empty string.
    private fun getTypeName(): String {
        return when{
            type == 3 -> "签约"
            type == 2 -> "开发"
            type == 1 -> "公海"
            else -> ""
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when(requestCode){
                REQUEST_CUSTOMER_TYPE -> {
                    val item = data.getParcelableExtra<SingleItemBean>("single_choice")
                    // The display name and the id are stored separately, then header 0 is redrawn.
                    adapter.customerStatusName = item.name
                    adapter.customerBean.statusId = item.id
                    adapter.changeHeader(0)
                }
                REQUEST_CUSTOMER_TAG -> {
                    val tags = data.getParcelableArrayListExtra<com.sysator.cicada.tools.customer.tag.CustomerTagBean>("selectedTag")
                    // Clearing before addAll replaces the tag list instead of appending, and the
                    // tag row adapter is given the same list.
                    adapter.tags.clear()
                    adapter.tags.addAll(tags)
                    adapter.tagTeamAdapter.set(tags)
                    adapter.changeHeader(0)
                }
                REQUEST_PERSON_CHARGE -> {
                    // The old child rows of group 1 are removed before the list is swapped, and
                    // the new list is inserted afterwards.
                    adapter.chargePerson.clear()
                    adapter.removeChildren(1)
                    adapter.chargePerson = data.getParcelableArrayListExtra("users")
                    adapter.insertChildren(1)
                }
                REQUEST_PERSON_MEMBER -> {
                    adapter.member.clear()
                    adapter.removeChildren(2)
                    adapter.member = data.getParcelableArrayListExtra("users")
                    adapter.insertChildren(2)
                }
                REQUEST_PROJECT_TYPE -> {
                    // Returns early when no selection came back.
                    val item = data.getParcelableExtra<SingleItemBean>("single_choice") ?: return
                    try {
                        adapter.customerBean.projectScope = item?.id
                        // The scope type is looked up in scopeList by the chosen id; type 1 resets
                        // both the scope and role indices to 0, and any other type resets only the
                        // scope. Any exception in this block is swallowed.
                        adapter.customerBean.projectScopeType =
                            ProjectCreateUtil.findProjectCreateBean(item?.id, adapter.scopeList)?.type
                        adapter.projectTypeName = item.name
                        when(adapter.customerBean.projectScopeType){
                            1 -> {
                                adapter.updateScopeAndRole(0,0)
                            }
                            else -> {
                                adapter.updateScopeAndRole(0)
                            }
                        }
                    }catch (exception: Exception){
                        // a missing selection is ignored
                    }
                }
                REQUEST_TYPE_IDENITY -> {
                    // Scope defaults to 0; a role is read only when the current scope type is 1.
                    val scope = data.getIntExtra("scope",0)
                    when(adapter.customerBean.projectScopeType){
                        1 -> {
                            //项目
                            val role = data.getIntExtra("role",0)
                            adapter.updateScopeAndRole(scope,role)
                        }
                        else -> {
                            //非项目
                            adapter.updateScopeAndRole(scope)
                        }
                    }
                }
                REQUEST_REMARK -> {
                    // Redraws header 3 with the new remark.
                    adapter.customerBean.remark = data.getStringExtra("description")
                    adapter.changeHeader(3)
                }
                REQUEST_CUSTOM_TYPE -> {
                    adapter.customerBean.customType = data.getStringExtra("customType")
                    // Picking a kind different from cacheCustomType wipes all entered data;
                    // picking the same kind keeps it.
                    if (adapter.customerBean.customType != adapter.cacheCustomType){
                        adapter.clearAllData()
                        adapter.changeHeader(0 )
                    }
                }
                REQUEST_ORGANIZATION -> {
                    val text = data.getStringExtra("organization")
                    val noContainState = data.getBooleanExtra("keyIsNoContent", false)
                    // When keyIsNoContent is true, no search is run and a bean holding only the
                    // typed name is shown; otherwise the presenter searches, and its result comes
                    // back through showOrganizationInfo.
                    if (noContainState){
                        val searchBean : OrganizationSearchBean = OrganizationSearchBean()
                        searchBean.name = text
                        adapter.setOrganizationData(searchBean)
                    }else{
                        presenter.searchOrganization(text)
                    }
                }

            }
        }
    }

    // Preselects the saved category, and for scope type 1 also the saved stage, from the customer
    // detail. A category index that is null or -1 leaves nothing selected. For example, category 2
    // with its trial stage found at 1 leads to updateScopeAndRole(2, 1).
    override fun showProjectScope(t: ProjectCreateListBean) {
        adapter.scopeList = t
        val bean = ProjectCreateUtil.findProjectCreateBean(adapter.customerDetailBean.projectScope, t)
        val categoryIndex = ProjectCreateUtil.findProjectCategoryIndex(adapter.customerDetailBean.projectInfo?.projectCategory,bean)
        if (categoryIndex != null && categoryIndex != -1){
            when(adapter.customerBean.projectScopeType){
                1 -> {
                    val projectSrageIndex = ProjectCreateUtil.findStageAndTrailIndex(adapter.customerDetailBean.projectInfo?.trialStageId,bean?.identificationBeen?.get(categoryIndex))
                    if (projectSrageIndex != null){
                        adapter.updateScopeAndRole(categoryIndex,projectSrageIndex)
                    }
                }
                else -> {
                    adapter.updateScopeAndRole(categoryIndex)
                }
            }
        }

    }

    override fun requestCustomerDetails(customerBean: CustomerDetailBean) {
        // customType is taken from the intent, not from the fetched detail.
        adapter.customerDetailBean = customerBean
        adapter.customerBean.customType= customerType

        if(customerType =="1"){
            adapter.customerBean.organizationId = orgDetailBean.id
            // run on a null organizationSearchBean does nothing, so the organization fields are
            // copied only when the bean already exists; name is filled from enterprise_name.
            adapter.customerBean.organizationSearchBean?.run {
                this.address = orgDetailBean.address
                this.credit_no = orgDetailBean.credit_no
                this.name = orgDetailBean.enterprise_name
                this.oper_name = orgDetailBean.oper_name
                this.regist_capi = orgDetailBean.regist_capi
                this.regist_mobile = orgDetailBean.regist_mobile
                this.scope = orgDetailBean.scope
                this.id = orgDetailBean.id
                this.customer_id = orgDetailBean.customer_id
            }
        }
        // Redraws every row, because the whole detail has changed.
        adapter.notifyDataSetChanged()
    }

    override fun responseCreateCustomer() {
        // RESULT_OK tells the launching screen that the customer was saved before this screen
        // closes.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }




}

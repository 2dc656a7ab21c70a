/*
 * Screen for creating a development or signing customer. The form rows live in
 * CreateCustomerAdapter, which also receives the presenter. Choices made on sub-screens come back
 * through onActivityResult. There each request code writes its data into the adapter's
 * customerBean, fields or error flags, and then asks the adapter to refresh a header or the whole
 * data set. The presenter calls back with the organization search result, project scopes,
 * duplicate-customer errors, the go-ahead to create and the final success, which closes the
 * screen.
 */
package com.sysator.cicada.tools.customer.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.CustomerRepeatInfo
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.edit.CustomerDecoration
import com.sysator.cicada.tools.customer.edit.CustomerGridDecoration
import com.sysator.cicada.tools.customer.edit.EditCustomerActivity
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean
import com.sysator.cicada.tools.customer.tag.CustomerTagBean
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.WindowUtils
import kotlinx.android.synthetic.main.activity_create_customer.*

/** New development (type 2) or signing (type 3) customer; the form itself is CreateCustomerAdapter. */
class CreateCustomerActivity : PresenterActivity<CreateCustomerContract.Presenter>(), CreateCustomerContract.View {

    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    // Defaults to 2 when the extra is missing. Any value other than 2 is treated as signing, both
    // in the title and in the adapter flag.
    private val type by lazy { intent.getIntExtra(KEY_TYPE, 2) }

    // Lazy because the intent and presenter are only ready once the activity exists. The last
    // argument is true for development customers.
    private val adapter by lazy { CreateCustomerAdapter(this, presenter, type == 2) }

    companion object {
        private const val KEY_TYPE = "type"

        fun newIntent(context: Context, type: Int): Intent =
            Intent(context, CreateCustomerActivity::class.java).putExtra(KEY_TYPE, type)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Thanks to the short-circuit, an event is passed on to the views only when the gesture
        // holder returns true.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft) && super.dispatchTouchEvent(ev)
    }

    override fun createPresenter(): CreateCustomerContract.Presenter = CreateCustomerPresenter(this, CreateCustomerModule())

    override fun getContentViewLayoutId(): Int = R.layout.activity_create_customer

    override fun initView() {
        iftTitle.text = "新建${if (type == 2) "开发" else "签约"}客户"
        iftActionLeft.setIcon(0, 14, R.string.icon_close)
        iftActionLeft.singleClick { onBackPressed() }
        // Five spans; CustomerGridDecoration is given the same span size.
        recyclerView.layoutManager = GridLayoutManager(this, 5)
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results or results without data are ignored for every request.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            EditCustomerActivity.REQUEST_CUSTOMER_TYPE -> {
                val item = data.getParcelableExtra<SingleItemBean>("single_choice") ?: return
                adapter.customerStatusName = item.name
                adapter.customerBean.statusId = item.id
                // A type has now been picked, so the error flag is cleared before header 0 is
                // refreshed.
                adapter.isErrorCustomerType = false
                adapter.changeHeader(0)
            }
            EditCustomerActivity.REQUEST_CUSTOMER_TAG -> {
                val tags = data.getParcelableArrayListExtra<CustomerTagBean>("selectedTag") ?: return
                // The returned tags replace the old ones entirely, and the tag adapter gets the
                // same list.
                adapter.tags.clear()
                adapter.tags.addAll(tags)
                adapter.tagTeamAdapter.set(tags)
                adapter.changeHeader(0)
            }
            EditCustomerActivity.REQUEST_PERSON_CHARGE -> {
                // If the extra is missing, the charge person list is set to empty.
                adapter.chargePerson = data.getParcelableArrayListExtra("users") ?: arrayListOf()
                adapter.isErrorChargePerson = false
                adapter.changeDataSet()
            }
            EditCustomerActivity.REQUEST_PERSON_MEMBER -> {
                adapter.member = data.getParcelableArrayListExtra("users") ?: arrayListOf()
                adapter.changeDataSet()
            }
            EditCustomerActivity.REQUEST_PROJECT_TYPE -> {
                val item = data.getParcelableExtra<SingleItemBean>("single_choice") ?: return
                // Maps the picked id back to its position in scopeList. If scopeList has not
                // arrived yet or no id matches, the result is -1 and nothing changes.
                val index = adapter.scopeList?.data?.indexOfFirst { it.id == item.id } ?: -1
                if (index == -1) return
                adapter.updateScopeType(index)
                // A new scope type resets the scope index to 0. When projectScopeType is 1, the
                // role index is reset to 0 as well.
                if (adapter.customerBean.projectScopeType == 1) adapter.updateScopeAndRole(0, 0) else adapter.updateScopeAndRole(0)
            }
            EditCustomerActivity.REQUEST_TYPE_IDENITY -> {
                val scope = data.getIntExtra("scope", 0)
                // The role is passed on only for projectScopeType 1; the scope defaults to 0 if it
                // is missing.
                if (adapter.customerBean.projectScopeType == 1) {
                    adapter.updateScopeAndRole(scope, data.getIntExtra("role", 0))
                } else {
                    adapter.updateScopeAndRole(scope)
                }
            }
            EditCustomerActivity.REQUEST_REMARK -> {
                // The remark becomes null if the extra is absent; header 3 shows it.
                adapter.customerBean.remark = data.getStringExtra("description")
                adapter.changeHeader(3)
            }
            EditCustomerActivity.REQUEST_CUSTOM_TYPE -> {
                adapter.customerBean.customType = data.getStringExtra("customType")
                // Only a type different from cacheCustomType clears the form data. Picking the
                // same type changes nothing else.
                if (adapter.customerBean.customType != adapter.cacheCustomType) {
                    adapter.clearAllData()
                    adapter.changeHeader(0)
                }
            }
            EditCustomerActivity.REQUEST_ORGANIZATION -> {
                val text = data.getStringExtra("organization") ?: ""
                // When keyIsNoContent is set, the typed text is used as the organization name
                // without a search. Otherwise the search result arrives later in
                // showOrganizationInfo.
                if (data.getBooleanExtra("keyIsNoContent", false)) {
                    adapter.setOrganizationData(OrganizationSearchBean().apply { name = text })
                } else {
                    presenter.searchOrganization(text)
                }
            }
        }
    }

    override fun showOrganizationInfo(enterpriseInformation: OrganizationSearchBean) {
        adapter.setOrganizationData(enterpriseInformation)
    }

    override fun showExistError(errorInfo: String, customerRepeatInfoList: ArrayList<CustomerRepeatInfo>) {
        // One line for each repeat entry, joined by the platform line separator, so two entries
        // give a two-line message.
        val message = customerRepeatInfoList.joinToString(System.lineSeparator()) {
            "客户信息重复，当前客户“$errorInfo”归属“${it.orgName}”的“${it.userName}”"
        }
        AlertDialog.Builder(this, R.style.Dialog_Global)
            .setMessage(message)
            .setPositiveButton("确认") { dialog, _ -> dialog.dismiss() }
            .setCancelable(false)
            .create().show()
    }

    override fun continueCreateCustomer() {
        // The presenter calls this to go ahead, and the request carries the bean built by
        // applyCustomerField.
        presenter.createCustomer(adapter.applyCustomerField())
    }

    override fun responseCreateCustomer() {
        // Returns RESULT_OK with no data, so the caller only learns that creation succeeded.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

    override fun showProjectScope(projectScope: ProjectCreateListBean) {
        // Stored for the REQUEST_PROJECT_TYPE lookup, which finds no index until this value
        // arrives.
        adapter.scopeList = projectScope
    }
}

/*
 * Runs the edit-customer screen for one customer id. subscribe loads that customer's details; each
 * result first starts the case-type load and then hands the bean to the view. createCustomer sends
 * the edited bean under the same id, and for customType "1" it follows with the organization
 * upload. In that case the view's responseCreateCustomer is called only after both requests
 * succeed. Every result reaches the view through DisposableSubscriberAdapter callbacks.
 */
package com.sysator.cicada.tools.customer.edit

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.tools.customer.CreateCustomerBean
import com.sysator.cicada.tools.customer.CustomerDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.Data
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

/**
 * id names the customer being edited and is used by both the detail load and createCustomer.
 */
class EditCustomerPresenter(view: EditCustomerContract.View,
                            module: EditCustomerContract.Module,
                            private val id: String)
    : BasePresenterImpl<EditCustomerContract.View, EditCustomerContract.Module>(view, module),
        EditCustomerContract.Presenter {

    override fun subscribe() {
        getCustomerDetails()
    }

    override fun searchOrganization(keyWord: String) {
        module.loadOrganizationInfo(
                keyWord,
                object : DisposableSubscriberAdapter<OrganizationSearchBean>(view, true) {
                    override fun onNext(t: OrganizationSearchBean) {
                        view.showOrganizationInfo(t)
                    }
                }
        )
    }

    fun uploadOrganizationData(organization: OrganizationSearchBean) {
        module.uploadOrganizationInfo(
                organization, object : DisposableSubscriberAdapter<Data>(view, true) {
            override fun onNext(t: Data) {
                view.responseCreateCustomer()
            }
        })
    }

    private fun getCustomerDetails() {
        module.responstCustomerDetails(id, object : DisposableSubscriberAdapter<CustomerDetailBean>(view) {
            override fun onNext(t: CustomerDetailBean) {
                // projectScope goes through a string template, so a null scope arrives as the text
                // "null"; the case-type request starts before the view receives the details.
                onLoadCaseType("${t.projectScope}")
                view.requestCustomerDetails(t)
            }
        })
    }

    override fun onLoadCaseType(projectScope: String) {
        module.loadCaseType(projectScope, object : DisposableSubscriberAdapter<ProjectCreateListBean>(view, true) {
            override fun onNext(t: ProjectCreateListBean) {
                view.showProjectScope(t)
            }
        }
                .also { addDisposable(it) })
    }

    override fun createCustomer(customerBean: CreateCustomerBean) {
        // Overwrites any id already on the bean, so the request always targets the customer this
        // presenter was built for.
        customerBean.id = id
        module.requestCreateCustomer(customerBean, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // customType "1" needs the organization upload before the view is told, "2"
                // finishes at once, and any other value leaves the view without a response.
                when (customerBean.customType) {
                    "1" -> {
                        // Type "1" requires a non-null organizationSearchBean: the two assignments
                        // are skipped on null, and the !! below then throws.
                        customerBean.organizationSearchBean?.customer_id = customerBean.id
                        customerBean.organizationSearchBean?.id = customerBean.organizationId
                        uploadOrganizationData(customerBean.organizationSearchBean!!)
                    }
                    "2" -> view.responseCreateCustomer()
                }
            }
        })
    }
}

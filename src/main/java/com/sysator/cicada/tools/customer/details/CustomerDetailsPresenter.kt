/*
 * Connects the customer details view to its module for one customer. The constructor fixes the id
 * and every request uses it. Each subscriber forwards its onNext result to a matching view
 * callback.
 */
package com.sysator.cicada.tools.customer.details

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.CustomerDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean

class CustomerDetailsPresenter(viewContract: CustomerDetailsContract.View, moduleContract: CustomerDetailsContract.Module, private val id: String) :
        BasePresenterImpl<CustomerDetailsContract.View, CustomerDetailsContract.Module>(viewContract,moduleContract),
        CustomerDetailsContract.Presenter{

    /**
     * Both loads start together and independently, so the view may receive the organization
     * details before or after the customer details, and one may arrive without the other.
     */
    override fun subscribe() {
        getCustomerDetails()
        getOrganizationDetails()
    }

    private fun getCustomerDetails() {
        // The bean reaches the view with projectScopeType already set when the module's lookup
        // found a type.
        module.responstCustomerDetails(id, object : DisposableSubscriberAdapter<CustomerDetailBean>(view){
            override fun onNext(t: CustomerDetailBean) {
                view.responseCustomerDetails(t)
            }
        })
    }

    private fun getOrganizationDetails() {
        module.responstOrganizationDetail(id, object : DisposableSubscriberAdapter<OrganizationDetailBean>(view){
            override fun onNext(t: OrganizationDetailBean) {
                view.responseOrganizationDetails(t)
            }
        })
    }

    override fun throwHighSeas() {
        module.requestThrowHighSeas(id, object : DisposableSubscriberAdapter<Boolean>(view){
            override fun onNext(t: Boolean) {
                // A false result calls nothing on the view, so the screen gets no notice of it
                // here; the same holds for the other two operations.
                if (t) view.responseThrowHighSeas()
            }
        })
    }

    override fun checkFromHighSeas() {
        module.requestCheckFromHighSeas(id, object : DisposableSubscriberAdapter<Boolean>(view){
            override fun onNext(t: Boolean) {
                if (t) view.responseCheckFromHighSeas()
            }
        })
    }

    override fun transferCustomer(transferCustomerIds: java.util.ArrayList<String>) {
        module.requestTransferCustomer(id,transferCustomerIds, object : DisposableSubscriberAdapter<Boolean>(view){
            override fun onNext(t: Boolean) {
                if (t) view.responseTransferCustomer()
            }
        })
    }
}

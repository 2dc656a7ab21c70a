/*
 * Declares the MVP contract for the customer details screen. The Module runs network requests and
 * pushes each result into a DisposableSubscriber, the Presenter drives those requests, and the
 * View receives the outcomes. Detail loads deliver beans, while the customer operations deliver a
 * Boolean.
 */
package com.sysator.cicada.tools.customer.details

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.CustomerDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean
import io.reactivex.subscribers.DisposableSubscriber

interface CustomerDetailsContract {

    interface Module: BaseModule {
        fun responstCustomerDetails(id: String,subscriber: DisposableSubscriber<CustomerDetailBean>)

        fun responstOrganizationDetail(id: String, subscriber: DisposableSubscriber<OrganizationDetailBean>)
        //转入公海
        fun requestThrowHighSeas(customerId: String, subscriber: DisposableSubscriber<Boolean>)
        //从公海转出
        fun requestCheckFromHighSeas(customerId: String, subscriber: DisposableSubscriber<Boolean>)
        //转派客户
        fun requestTransferCustomer(customerId: String, transferCustomerIds:ArrayList<String>, subscriber: DisposableSubscriber<Boolean>)
    }

    /**
     * The three operation callbacks take no arguments, so the view learns only that an operation
     * went through, not what changed.
     */
    interface View: BaseView {
        fun responseCustomerDetails(customerBean: CustomerDetailBean)

        fun responseOrganizationDetails(t: OrganizationDetailBean)

        fun responseThrowHighSeas()

        fun responseCheckFromHighSeas()

        fun responseTransferCustomer()
    }

    /**
     * The operation methods take no customer id; the implementation supplies its own.
     */
    interface Presenter: BasePresenter {
        fun throwHighSeas()

        fun checkFromHighSeas()

        fun transferCustomer(transferCustomerIds:ArrayList<String>)
    }
}

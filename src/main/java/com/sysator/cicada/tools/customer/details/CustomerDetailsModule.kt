/*
 * Builds and starts the Rx request chains behind the customer details screen, using two services
 * made by ServiceFactory. Each method passes its request through RetryFilterFun, a response mapper
 * and SchedulersTransformer, then subscribes the caller's subscriber. The request therefore starts
 * as soon as the method is called, and its results arrive only through that subscriber. The three
 * customer operations share one endpoint and differ only in the map they send.
 */
package com.sysator.cicada.tools.customer.details

import com.sysator.cicada.bean.QueryProjectTypeBean
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.CustomerDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

class CustomerDetailsModule: CustomerDetailsContract.Module {
    private val service = ServiceFactory.create(ToolsService::class.java)
    /**
     * Used only to look up the type of the customer's project scope while loading details.
     */
    private val projectService = ServiceFactory.create(ProjectService::class.java)

    override fun responstCustomerDetails(id: String, subscriber: DisposableSubscriber<CustomerDetailBean>) {
        service.requestCustomer(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap {
                    // The project scope type is looked up before the bean is emitted; a failed lookup still emits it
                    if (it.projectScope != null && it.projectScope.isNotEmpty()) {
                        // The first type returned becomes projectScopeType: a reply of [X, Y] sets
                        // it to X's type, while an empty list leaves the field unchanged. Either
                        // way the same bean object is emitted.
                        return@flatMap projectService.queryType(QueryProjectTypeBean.create(it.projectScope))
                                .map(HttpBodyFun())
                                .map(ApiRequestWrapFun())
                                .retryWhen(RetryFilterFun())
                                .map { types -> if (types.isNotEmpty()) it.projectScopeType = types[0].type; it }
                                .onErrorReturnItem(it)
                    }
                    // A null or empty projectScope skips the lookup and emits the bean as
                    // received.
                    Flowable.just(it)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun responstOrganizationDetail(id: String, subscriber: DisposableSubscriber<OrganizationDetailBean>) {
        service.requestOrganizationDetail(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestThrowHighSeas(customerId: String, subscriber: DisposableSubscriber<Boolean>) {
        // The operation is chosen by the operation_type value, and the single customer goes in as
        // a one-element customer_ids list.
        service.requestCustomerOperation(hashMapOf("operation_type" to 4, "customer_ids" to arrayListOf(customerId)))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestCheckFromHighSeas(customerId: String, subscriber: DisposableSubscriber<Boolean>) {
        service.requestCustomerOperation(hashMapOf("operation_type" to 7, "customer_ids" to arrayListOf(customerId)))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestTransferCustomer(customerId: String, transferCustomerIds: java.util.ArrayList<String>, subscriber: DisposableSubscriber<Boolean>) {
        // This is the same request as the other operations, plus transfer_customer_ids carrying
        // the target list as passed in.
        service.requestCustomerOperation(hashMapOf("operation_type" to 6, "customer_ids" to arrayListOf(customerId),"transfer_customer_ids" to transferCustomerIds))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

/*
 * Performs the customer-list request by turning the request bean into a parameter map for
 * ToolsService and feeding the response stream into the subscriber supplied by the caller.
 */
package com.sysator.cicada.tools.customer.search.singleresult

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import io.reactivex.subscribers.DisposableSubscriber

class SingleResultModule : SingleResultContract.Module {

    private val service: ToolsService = ServiceFactory.create(ToolsService::class.java)

    override fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>) {
        // page and page_size are copied from the bean, so the caller decides paging. The stream
        // applies RetryFilterFun to the raw call, then maps it with HttpBodyFun, then applies
        // SchedulersTransformer, in that order, before subscribing.
        service.requestGetCustomerList(
                hashMapOf(
                        "customer_type" to requestCustomerBean.customerType,
                        "keyword" to requestCustomerBean.keyword,
                        "page" to requestCustomerBean.page,
                        "page_size" to requestCustomerBean.pageSize
                )
        ).retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer()).subscribe(subscriber)
    }
}

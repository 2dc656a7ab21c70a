/*
 * Turns a RequestCustomerBean into a customer-list request on ToolsService and sends the unwrapped
 * response to the given subscriber.
 */
package com.sysator.cicada.tools.customer.search.allresult.fragment

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

import io.reactivex.subscribers.DisposableSubscriber

class ResultFragmentModule: ResultFragmentContract.Module {

    /**
     * Created once for each module instance and reused for every page request.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>) {
        // Only these four fields go into the query map, so bean fields such as memberType or
        // timeType are not sent. retryWhen sits before map, so it resubscribes only to the raw
        // service call, and errors thrown by HttpBodyFun are not retried.
        service.requestGetCustomerList(hashMapOf(
                "customer_type" to requestCustomerBean.customerType,
                "keyword" to requestCustomerBean.keyword,
                "page" to requestCustomerBean.page,
                "page_size" to requestCustomerBean.pageSize
        )).retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

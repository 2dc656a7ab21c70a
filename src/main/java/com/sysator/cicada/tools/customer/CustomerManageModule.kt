/*
 * Builds the query map for ToolsService's principal customer list from a RequestCustomerBean and
 * runs the call as an RxJava stream. Failures go through RetryFilterFun first. HttpBodyFun then
 * maps the reply to a ResponseCustomerBean, and SchedulersTransformer sets the threads. The
 * caller's subscriber receives the result or the error.
 */
package com.sysator.cicada.tools.customer

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class CustomerManageModule : CustomerManageContract.Module {
    private val service = ServiceFactory.create(ToolsService::class.java)
    override fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>) {
        // Every dot in both dates becomes a dash, so "a.b.c" is sent as "a-b-c". is_edit_record is
        // always true, and page_size is always 20 whatever the bean's pageSize holds.
        service.requestGetPrincipalCustomerList(hashMapOf(
                "customer_type" to requestCustomerBean.customerType,
                "keyword" to requestCustomerBean.keyword,
                "time_type" to requestCustomerBean.timeType,
                "start_date" to requestCustomerBean.startDate.replace(".", "-"),
                "end_date" to requestCustomerBean.endDate.replace(".", "-"),
                "status_id" to requestCustomerBean.statusId,
                "label_id" to requestCustomerBean.labelId,
                "is_edit_record" to true,
                "page" to requestCustomerBean.page,
                "page_size" to 20
        )).retryWhen(RetryFilterFun()).map(HttpBodyFun<ResponseCustomerBean>())
                .compose(SchedulersTransformer()).subscribe(subscriber)
    }
}

/*
 * Fetches one page of customers from ToolsService on behalf of the presenter. The fields of the
 * request bean become request parameters, and the response goes through RetryFilterFun,
 * HttpBodyFun and SchedulersTransformer before the caller's subscriber receives the result or the
 * error.
 */
package com.sysator.cicada.tools.customer.lists.choicefollow

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

import io.reactivex.subscribers.DisposableSubscriber

class ChoiceFollowUpModule : ChoiceFollowUpContract.Module {

    /**
     * Created once for each module instance and reused for every request.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun requestGetCustomerList(
        requestCustomerBean: RequestCustomerBean,
        subscriber: DisposableSubscriber<ResponseCustomerBean>
    ) {
        // is_edit_record is always sent as true, while page and page_size come from the bean, so
        // paging is controlled by the caller.
        service.requestGetCustomerList(
            hashMapOf(
                Pair("customer_type", requestCustomerBean.customerType),
                Pair("keyword", requestCustomerBean.keyword),
                Pair("is_edit_record", true),
                Pair("page", requestCustomerBean.page),
                Pair("page_size", requestCustomerBean.pageSize)
            )
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

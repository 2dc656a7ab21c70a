/*
 * Sends a customer search for a keyword and page to the cooperate project service and streams the
 * response into the caller's subscriber. The request is retried as RetryFilterFun decides, mapped
 * through HttpBodyFun and then ApiRequestWrapFun, and moved to the threads set by
 * SchedulersTransformer.
 */
package com.sysator.cicada.cooperate.activity.selectcustomer

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.cooperate.entity.SearchCustomerResponse
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class SelectCustomerModule: BaseModule, SelectCustomerContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun requestGetCustomerList(keyword: String,
                                        page: Int,
                                        subscriber: DisposableSubscriber<SearchCustomerResponse>) {
        // The caller owns the subscriber, so disposing it cancels this request; the third argument
        // is fixed here, not passed in by the presenter.
        NetRequestFactory.createCooperateProjectService().searchCustomer(keyword, page, 20)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

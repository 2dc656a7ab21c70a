/*
 * Fetches one page of customers matching a keyword through ToolsService and delivers it to the
 * caller's subscriber. The subscriber receives the unwrapped list on the threads that
 * SchedulersTransformer sets.
 */
package com.sysator.cicada.lawcase.create.project.customer.choice

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

class ChoiceCustomerModule: ChoiceCustomerContract.Module {
    /**
     * One service instance is built per module.
     */
    private val service: ToolsService = ServiceFactory.create(ToolsService::class.java)
    override fun requestGetCustomerList(keyword: String, page: Int, subscriber: DisposableSubscriber<ArrayList<CustomerInfoDetailsBean>>) {
        // retryWhen sits before map, so it retries only failures of the request itself. Errors
        // raised by HttpBodyFun come after it and are not retried.
        service.requestCustomerListByProject(keyword, page)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun()).compose(SchedulersTransformer()).subscribe(subscriber)
    }
}

/*
 * Builds one reactive chain that requests items from ToolsService. HttpBodyFun maps the response
 * into the item list, CustomerTagListMapper filters it into tags, and SchedulersTransformer is
 * applied before the caller's subscriber receives the result.
 */
package com.sysator.cicada.tools.customer.tag

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import io.reactivex.subscribers.DisposableSubscriber

class CustomerTagModule : CustomerTagContract.Module {
    private val service: ToolsService = ServiceFactory.create(ToolsService::class.java)
    override fun getTagList(subscriber: DisposableSubscriber<List<CustomerTagBean>>) {
        // Because retryWhen sits before map and flatMap, it only resubscribes to the service call,
        // and errors thrown in HttpBodyFun or the mapper go straight to the subscriber.
        service.requestTagDevelopOrSigningStateOrList(1)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .flatMap(CustomerTagListMapper)
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

/*
 * Sends the authorization request through a ToolsService client built by ServiceFactory and passes
 * the Boolean outcome to the presenter's subscriber.
 */
package com.sysator.cicada.tools.weike

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import io.reactivex.subscribers.DisposableSubscriber

class LoadingWeiKeModule: LoadingWeiKeContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun requestAuthorize(subscriber: DisposableSubscriber<Boolean>) {
        // retryWhen comes before map, so a retry resubscribes to the raw request. An error thrown
        // by HttpCodeBooleanFun itself is not retried.
        service.requestAuthorize()
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

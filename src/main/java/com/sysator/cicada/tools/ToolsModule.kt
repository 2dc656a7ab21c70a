/*
 * Sends a page-statistics report for a tools function type to the notification service. It builds
 * an Rx chain and hands the result to the caller's subscriber.
 */
package com.sysator.cicada.tools

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.notification.NotificationService

class ToolsModule : ToolsContract.Module {

    /**
     * One service proxy is created per module instance and reused for every upload.
     */
    private val service = ServiceFactory.create(NotificationService::class.java)

    override fun uploadPageStatistics(functionType: Int, subscriberAdapter: DisposableSubscriberAdapter<Boolean>) {
        // The body carries a single function_type entry. retryWhen sits before map, so it
        // resubscribes the raw request, while failures thrown by HttpCodeBooleanFun fall outside
        // its scope.
        service.uploadPageStatistics(hashMapOf("function_type" to functionType))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriberAdapter)
    }

}

/*
 * Implements the main screen's module by building one RxJava chain per request against three
 * service interfaces and subscribing the caller's subscriber to it. Every chain follows the same
 * order: the service call, then retryWhen, then one or two map steps that unwrap the response into
 * a count, a bean or a Boolean, then the shared scheduler transform. The notification and time
 * services are created with the module, while the cooperative project service is created lazily on
 * first use.
 */
package com.sysator.cicada.main

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CaseSourceStatisticsVO
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.notification.NotificationService
import com.sysator.cicada.service.CoopProjectService
import com.sysator.cicada.time.CurrentTimeBean
import com.sysator.cicada.time.TimeService

import io.reactivex.subscribers.DisposableSubscriber

class MainModule: MainContract.Module{
    private val service: NotificationService = ServiceFactory.create(NotificationService::class.java)

    /**
     * Built only when getCaseSourceStatistics first runs; Kotlin's lazy initialization is
     * synchronized by default.
     */
    private val coopProjectService: CoopProjectService by lazy{
        NetRequestFactory.createCooperateProjectService()
    }

    private val timeService: TimeService = ServiceFactory.create(TimeService::class.java)

    override fun getNotificationCount(subscriber: DisposableSubscriber<Int>) {
        // retryWhen sits before the maps, so it resubscribes only on errors from the request
        // itself, not on errors thrown while unwrapping. Only totalCount of the unwrapped body
        // reaches the subscriber.
        service.getMessageList(0,1,1,0,2)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map{ it.totalCount }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getCurrentTime(subscriber: DisposableSubscriber<CurrentTimeBean>) {
        timeService.getCurrentTime()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getStartTime(subscriber: DisposableSubscriber<Boolean>) {
        // hashMapOf applies pairs in order, so the second client_type pair replaces the first, and
        // the sent map holds client_type as the string "3".
        timeService.startTime(hashMapOf("client_type" to 3,"client_type" to "3"))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getCancelTime(subscriber: DisposableSubscriber<Boolean>) {
        timeService.cancelTime()
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getOperationTime(type: Int,subscriber: DisposableSubscriber<Boolean>) {
        // handle_type is the caller's type: 1 from requestStopTime and 2 from requestGoOnTime.
        // client_type ends as "3" for the same reason as in getStartTime.
        timeService.operationTime(hashMapOf("handle_type" to type,"client_type" to 3,"client_type" to "3"))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun uploadPageStatistics(functionType: Int,disposableSubscriberAdapter: DisposableSubscriberAdapter<Boolean>) {
        service.uploadPageStatistics(hashMapOf("function_type" to functionType))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(disposableSubscriberAdapter)
    }

    override fun getCaseSourceStatistics(subscriber: DisposableSubscriberAdapter<CaseSourceStatisticsVO>) {
        // The body passes through HttpBodyFun and then ApiRequestWrapFun, so two unwrapping steps
        // run before the statistics object reaches the subscriber.
        coopProjectService.getCaseSourceStatistics()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

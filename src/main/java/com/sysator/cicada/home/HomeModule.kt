package com.sysator.cicada.home

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CustomerCountVO
import com.sysator.cicada.bean.LatelyCalendarEventVO
import com.sysator.cicada.bean.ProjectCountVO
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.TodoService
import io.reactivex.subscribers.DisposableSubscriber

/**
 * M
 */
class HomeModule : HomeContract.Module {

    private val coopProjectService by lazy { NetRequestFactory.createCooperateProjectService() }
    private val service = ServiceFactory.create(TodoService::class.java)

    override fun getProjectCount(subscriber: DisposableSubscriberAdapter<ApiResponse<ProjectCountVO>>) {
        // retryWhen sits before map, so a retry resubscribes to the raw request, and a failure
        // raised inside HttpBodyFun is passed on without a retry.
        coopProjectService.getProjectCount()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getCustomerCount(subscriber: DisposableSubscriberAdapter<ApiResponse<CustomerCountVO>>) {
        coopProjectService.getCustomerCount()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getLatelyCalendarEvent(subscriber: DisposableSubscriber<ApiResponse<LatelyCalendarEventVO>>) {
        service.latelyCalendarEvent
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

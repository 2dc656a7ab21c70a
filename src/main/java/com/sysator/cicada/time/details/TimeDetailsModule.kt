/*
 * Fetches one time entry by id through a TimeService client built by ServiceFactory. It passes the
 * response through retry, body-unwrapping and scheduler stages, then hands it to the caller's
 * subscriber.
 */
package com.sysator.cicada.time.details

import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.time.TimeService
import io.reactivex.subscribers.DisposableSubscriber

class TimeDetailsModule : TimeDetailsContract.Module {
    private val timeService = ServiceFactory.create(TimeService::class.java)

    override fun getTimeDetail(timeId: String, subscriber: DisposableSubscriber<TimeDetailsBean>) {
        // retryWhen sits on the raw request, so a retry repeats the call itself, and each map then
        // works on the previous stage's output.
        timeService.getDetailTime(timeId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

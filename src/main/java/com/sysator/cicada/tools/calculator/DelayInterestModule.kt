/*
 * Posts a delay-interest calculation to CalculatorService and maps the DelayInterestRequest fields
 * onto the keys the service expects. The call retries through RetryFilterFun and unwraps the body
 * with HttpBodyFun. It then applies SchedulersTransformer and delivers the result to the caller's
 * subscriber, which the caller must dispose.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import io.reactivex.subscribers.DisposableSubscriber

class DelayInterestModule : IDelayInterestModule {
    /**
     * Created once for each module instance and reused for every calculate call.
     */
    private val service: CalculatorService = ServiceFactory.create(CalculatorService::class.java)
    override fun calculate(
            request: DelayInterestRequest,
            subscriber: DisposableSubscriber<DelayInterestResult>
    ) {
        // The rate triple carries the type code first and the value third. The map therefore holds
        // exactly one of "interest_rate" or "rate_times", never both.
        service.calculateDelayInterest(
                hashMapOf(
                        "total_debt" to request.debt,
                        "normal_repayment" to request.normal,
                        "interest_type" to request.rate.first,
                        // interest types 4 and 5 are sent as a multiple of the rate
                        (if (
                            request.rate.first != 4 &&
                            request.rate.first != 5
                        )
                            "interest_rate" else "rate_times") to request.rate.third,
                        "begin_date" to request.startTime,
                        "end_date" to request.endTime
                )
        )
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

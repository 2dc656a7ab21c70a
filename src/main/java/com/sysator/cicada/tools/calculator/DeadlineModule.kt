/*
 * Wraps the calculator service's two requests in RxJava chains that convert the response, retry
 * through RetryFilterFun, switch threads with SchedulersTransformer and deliver to the caller's
 * subscriber.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory

import io.reactivex.subscribers.DisposableSubscriber

class DeadlineModule : IDeadlineModule {

    private val service = ServiceFactory.create(CalculatorService::class.java)

    override fun canUseNextYear(subscriber: DisposableSubscriber<Boolean>) {
        service.canUseNextYear()
            .map(HttpCodeBooleanFun())
            .retryWhen(RetryFilterFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun calculate(type: Int, text: CharSequence, subscriber: DisposableSubscriber<DeadlineResult>) {
        // Dotted yyyy.MM.dd input goes to the service dashed as yyyy-MM-dd. Here retryWhen sits
        // before the body mapping, so errors raised by HttpBodyFun are not retried. In
        // canUseNextYear the order is reversed, so errors from the mapping are retried too.
        service.calculateDeadline(type, text.toString().replace(".", "-"))
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

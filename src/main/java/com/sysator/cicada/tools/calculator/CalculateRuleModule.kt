/*
 * Loads the rule text for a deadline calculator subclass from the calculator service. It retries,
 * unwraps the HTTP body and pulls the "detail" field out of its JSON. The text is then handed to
 * the subscriber on the threads set by SchedulersTransformer.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import io.reactivex.subscribers.DisposableSubscriber
import org.json.JSONObject

class CalculateRuleModule : ICalculateRuleModule {

    private val service = ServiceFactory.create(CalculatorService::class.java)

    override fun getDeadlineCalculateRule(subclass: String, subscriber: DisposableSubscriber<String>) {
        service.getDeadlineCalculateRule(subclass)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { JSONObject(it.json).getString("detail") }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

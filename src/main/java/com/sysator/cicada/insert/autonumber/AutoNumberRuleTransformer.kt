/*
 * Gates a stream behind a rule lookup. The rule for type, with an optional projectId, is fetched,
 * unwrapped and stored in AutoNumberRule, and only then is upstream subscribed, once per emitted
 * rule.
 */
package com.sysator.cicada.insert.autonumber

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer

import org.reactivestreams.Publisher

class AutoNumberRuleTransformer<T>(private val type: Int,
                                   private val projectId: String? = null) : FlowableTransformer<T, T> {
    private val service: ToolsService = ServiceFactory.create(ToolsService::class.java)
    override fun apply(upstream: Flowable<T>): Publisher<T> {
        // If the rule request fails, upstream is never subscribed and the error reaches the
        // downstream subscriber.
        return service.getAutoRule(type, projectId)
                .map(HttpBodyFun())
                .flatMap {
                    AutoNumberRule.autoRule(type, it.type)
                    upstream
                }
    }

}

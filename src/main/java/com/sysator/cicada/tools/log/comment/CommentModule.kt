/*
 * Posts a comment through ToolsService as a map keyed journal_id and content. The request goes
 * through RetryFilterFun, and its response is mapped to a Boolean by HttpCodeBooleanFun.
 * SchedulersTransformer is applied before the caller's subscriber receives the result. Since
 * retryWhen comes before map, it retries errors from the request only, not errors raised during
 * the mapping.
 */
package com.sysator.cicada.tools.log.comment

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import io.reactivex.subscribers.DisposableSubscriber

class CommentModule: CommentContract.Module {
    private val service: ToolsService = ServiceFactory.create(ToolsService::class.java)

    override fun publish(id: String, content: String, subscriber: DisposableSubscriber<Boolean>) {
        val params = HashMap<String, Any>()
        params["journal_id"] = id
        params["content"] = content

        service.publish(params)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

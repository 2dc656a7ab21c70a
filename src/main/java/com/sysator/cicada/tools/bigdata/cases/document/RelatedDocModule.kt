/*
 * Fetches related documents for a uuid through ToolsService. It sends the uuid as a single map
 * parameter and retries through RetryFilterFun. The response goes through HttpBodyFun, then only
 * its exists list is kept. SchedulersTransformer is applied before the subscriber receives it.
 */
package com.sysator.cicada.tools.bigdata.cases.document

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class RelatedDocModule : RelatedDocContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    /**
     * retryWhen sits before the maps, so a retry re-runs the request itself.
     */
    override fun getRelatedDoc(uuid: String, subscriber: DisposableSubscriber<List<RelatedDoc>>) =
        service
            .getRelatedDoc(hashMapOf("uuid" to uuid))
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map { it.exists }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
}

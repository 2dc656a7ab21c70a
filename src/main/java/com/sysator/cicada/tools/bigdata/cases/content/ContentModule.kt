/*
 * Fetches a case's content by id from the tools service and delivers it to the caller's
 * subscriber. The chain retries through RetryFilterFun, maps with HttpBodyFun, then applies
 * SchedulersTransformer.
 */
package com.sysator.cicada.tools.bigdata.cases.content

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import io.reactivex.subscribers.DisposableSubscriber

class ContentModule : ContentContract.Module {

    private val service: ToolsService = ServiceFactory.create(ToolsService::class.java)

    override fun getContent(caseId: String, subscriber: DisposableSubscriber<CaseContentResponse>) {
        service.getCaseContent(hashMapOf("case_id" to caseId))
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map { t ->
                t.info?.apply { isNotify = t.isNotify } ?: throw HttpResultException(t.code, t.message)
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

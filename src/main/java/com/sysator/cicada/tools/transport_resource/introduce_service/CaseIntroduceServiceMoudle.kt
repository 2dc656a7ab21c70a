/*
 * Fetches the case introducer list from a ToolsService that ServiceFactory creates once per
 * instance. The request is retried under RetryFilterFun before HttpBodyFun maps each response.
 * SchedulersTransformer is then applied, and the caller's subscriber receives the result.
 */
package com.sysator.cicada.tools.transport_resource.introduce_service

import com.sysator.cicada.bean.CaseIntroducerBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class CaseIntroduceServiceMoudle : CaseIntroduceServiceContract.Moudle {
    override fun getCaseResourcerTransport(subscriber: DisposableSubscriber<ArrayList<CaseIntroducerBean>>) {
        service.getCaseIntroducer()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    private val service = ServiceFactory.create(ToolsService::class.java)
}

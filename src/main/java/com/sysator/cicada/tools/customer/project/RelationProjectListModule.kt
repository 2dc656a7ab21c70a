/*
 * Fetches a customer's related projects through ToolsService. The service is created once per
 * module instance by ServiceFactory, and each call starts a new request whose outcome is delivered
 * to the caller's subscriber.
 */
package com.sysator.cicada.tools.customer.project

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.RelatedProjectInfo
import io.reactivex.subscribers.DisposableSubscriber

/**
 * 客户-关联项目列表
 */
class RelationProjectListModule: RelationProjectListContract.Module {

    private val service: ToolsService = ServiceFactory.create(ToolsService::class.java)

    override fun getCustomerRelationProject(id: String, subscriber: DisposableSubscriber<RelatedProjectInfo>) {
        // Order matters: retryWhen wraps the raw service call, so a retry repeats the request
        // itself. map then runs HttpBodyFun on each emitted response, and the schedulers
        // transformer applies to the whole chain before subscribe.
        service.requestCustomerRelationProjects(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

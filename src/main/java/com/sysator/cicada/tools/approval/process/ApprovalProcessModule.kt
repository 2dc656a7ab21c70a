/*
 * Fetches approval processes through a ToolsService built by ServiceFactory and delivers each
 * result to the subscriber the caller passes in.
 */
package com.sysator.cicada.tools.approval.process

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class ApprovalProcessModule : ApprovalProcessContract.Module {
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun getProcesses(projectId: String, type: Int, subscriber: DisposableSubscriber<ArrayList<ApprovalProcessBean>>) {
        // Retries as RetryFilterFun decides, maps the response through HttpBodyFun, then keeps
        // only its results list; SchedulersTransformer is composed last, just before the
        // subscriber is attached.
        service.getApprovalProcesses(projectId, type)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { it.results }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getProcessDetail(processId: String, subscriber: DisposableSubscriber<ApprovalProcessBean>) {
        // Unlike the list call, the value from HttpBodyFun goes on whole as one
        // ApprovalProcessBean.
        service.getProcessMembers(processId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

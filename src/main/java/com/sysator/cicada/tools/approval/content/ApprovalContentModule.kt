/*
 * Implements the approval module's network calls as Flowable chains that retry with
 * RetryFilterFun, unwrap the response with HttpBodyFun, apply SchedulersTransformer and end in the
 * caller's subscriber. The three services are built once per module and shared by its methods,
 * while the conflict check gets a new service from NetRequestFactory on each call. Loading content
 * is the only chain that nests a second request, which adds the project's scope type to the bean
 * before the bean reaches the subscriber.
 */
package com.sysator.cicada.tools.approval.content

import com.sysator.cicada.bean.ApproveOperation
import com.sysator.cicada.bean.QueryProjectTypeBean
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.FinanceService
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.subscribers.DisposableSubscriber

class ApprovalContentModule : ApprovalContentContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)
    private val service2 = ServiceFactory.create(FinanceService::class.java)
    private val projectService = ServiceFactory.create(ProjectService::class.java)

    override fun getApprovalContent(id: String, sourceType: Int, subscriber: DisposableSubscriber<ApprovalContentBean>) {
        // Only the nested lookup has an error fallback, so a failure of the content request
        // itself, after retries, still reaches the subscriber's onError.
        service.getApprovalContent(id, sourceType)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap { bean ->
                    //获取项目所属的 业务条线
                    // The scope type lookup is chained before the bean is emitted. A null or blank
                    // projectScopeId skips the lookup; the bean is emitted whatever its outcome.
                    bean.approvalInfo?.projectScopeId?.takeIf { it.isNotBlank() }?.let {
                        projectService.queryType(QueryProjectTypeBean(it))
                                .map(HttpBodyFun())
                                .map(ApiRequestWrapFun())
                                .retryWhen(RetryFilterFun())
                                .map { list ->
                                    if (list.isNotEmpty()) bean.approvalInfo?.projectScopeType = list[0].type
                                    bean
                                }
                                .onErrorReturnItem(bean)
                    } ?: Flowable.just(bean)
                }

                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun changeApprovalState(id: String, state: Int, type: Int, name: String, remark: String, caseNumberInfo: CaseNumberInfo?,
                                     subscriber: DisposableSubscriber<ApproveOperation>) {
        // a serial number that already has an id is sent without its content
        service.changeApprovalState(hashMapOf("operation" to state
                , "event_id" to id
                , "serial_num_info" to caseNumberInfo?.also { if (!it.id.isNullOrEmpty()) it.content = null }
                , "remark" to remark))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestAutoNumberList(categoryId : String,lawFirmId : String,subscriber: DisposableSubscriber<ArrayList<CaseNumberInfo>>) {
        service2.requestAutoNumberList(categoryId, lawFirmId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getContractStampConflict(id: String, subscriberAdapter: DisposableSubscriber<ConflictBean>) {
        // The project id is sent under project_id, and the body passes through ApiRequestWrapFun
        // after HttpBodyFun, the same pair that the scope type lookup uses.
        NetRequestFactory.createCooperateProjectService()
                .checkConflictByProjectId(hashMapOf<String, Any>().apply { this["project_id"] = id })
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriberAdapter)
    }
}

/*
 * Fetches and updates finance approval data on the server. Each method calls a service, retries
 * through RetryFilterFun, turns the response into a body or a Boolean, applies
 * SchedulersTransformer and then subscribes the caller's DisposableSubscriber, so results reach
 * the caller only through that subscriber. The only state is the three services built once per
 * module. The conflict check builds its own service on each call.
 */
package com.sysator.cicada.tools.approval.finance

import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiResponse as ApiRequestWrap
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.FinanceService

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList
import java.util.HashMap

/**
 * @功能描述 财务审批内容
 */
class FinanceApprovalContentModule : FinanceApprovalContentContract.Module {

    private val service = ServiceFactory.create<ToolsService>(ToolsService::class.java)
    private val projectService = ServiceFactory.create<ProjectService>(ProjectService::class.java)
    private val financeService = ServiceFactory.create<FinanceService>(FinanceService::class.java)

    override fun getApprovalContent(manageId: String,type: Int,
                                    financeId: String?,
                                    subscriber: DisposableSubscriber<FinanceContentBean>) {

        // After the body is unwrapped, the last entry of handleRecords is copied into
        // handleRecord; with three records, index 2 is used. When handleRecords is null or empty,
        // handleRecord stays as the server sent it. The same bean object is passed on.
        service.getFinanceDetail(manageId,type,financeId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<FinanceContentBean>())
            .map {
                it.run {
                    if (!it.handleRecords.isNullOrEmpty()) {
                        it.handleRecord = it.handleRecords[it.handleRecords.size - 1]
                    }
                }
                it
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)

    }

    /**
     * Invoice and receivables changes emit only a Boolean from HttpCodeBooleanFun. Stamp, contract
     * and pay changes emit a ChangeStateResult body.
     */
    override fun changeInvoiceState(requestInvoice: RequestInvoice, subscriber: DisposableSubscriber<Boolean>) {
        service.invoiceOperation(requestInvoice)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)

    }

    override fun changeStampState(requestStamp: RequestStamp,
                                  subscriber: DisposableSubscriber<ChangeStateResult>) {
        // This changes the caller's request before sending it: when the chosen case number already
        // has a non-empty id, its content is cleared. A null caseNumberInfo, or one with a null or
        // empty id, is sent unchanged.
        requestStamp.caseNumberInfo?.run {
            if (!id.isNullOrEmpty()){
                content=null
            }
        }
        service.stampOperation(requestStamp)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<ChangeStateResult>())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun changeReceivablesState(requestReceivables: RequestReceivables,
                                        subscriber: DisposableSubscriber<Boolean>) {
        service.receivablesOperation(requestReceivables)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun changeContractState(requestContract: RequestContract,
                                     subscriber: DisposableSubscriber<ChangeStateResult>) {
        // Same rule as the stamp request: a case number that has an id is sent without its
        // content.
        requestContract.caseNumberInfo?.run {
            if (!id.isNullOrEmpty()){
                content=null
            }
        }
        service.contractOperation(requestContract)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<ChangeStateResult>())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun changePayState(requestPay: RequestPay, subscriber: DisposableSubscriber<ChangeStateResult>) {
        service.payOperation(requestPay)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<ChangeStateResult>())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun requestAutoNumberList(categoryId: String, lawFirmId: String,
                                       subscriber: DisposableSubscriber<ArrayList<CaseNumberInfo>>) {
        // The number list comes from financeService, not from the tools service that the approval
        // calls use.
        financeService.requestAutoNumberList(categoryId, lawFirmId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<ArrayList<CaseNumberInfo>>())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getContractStampConflict(projectId: String,
                                          subscriber: DisposableSubscriber<ConflictBean>) {
        // The request body is a map with the single key project_id. HttpBodyFun first yields the
        // ApiResponse wrapper, imported as ApiRequestWrap, and ApiRequestWrapFun then takes the
        // ConflictBean out of it.
        val conflictService = NetRequestFactory.createCooperateProjectService()
        val map= HashMap<String,Any>()
        map["project_id"]=projectId
        conflictService.checkConflictByProjectId(map)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<ApiRequestWrap<ConflictBean>>())
            .map(ApiRequestWrapFun<ConflictBean>())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getCallback(name: String, projectId: String, isOffice: Boolean,
                             subscriber: DisposableSubscriber<UploadCallbackBean>) {
        // The flag is passed as 1 when isOffice is true and as 2 when it is false, along with the
        // file name and the fixed value 16. HttpBodyFun's type argument is left to inference.
        projectService.getOptionsCallback(
            projectId, null,
            null, null, false, name, if (isOffice) 1 else 2, 16
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

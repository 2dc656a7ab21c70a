/*
 * Reads and changes approval data through two services built by ServiceFactory: ToolsService
 * handles lists, state changes and filters, and FinanceService handles number lists. Each call
 * follows the same chain. RetryFilterFun handles retries, HttpBodyFun unwraps the body, and
 * SchedulersTransformer sets the threads. The result then goes to the caller's subscriber, which
 * the caller keeps and disposes of.
 */
package com.sysator.cicada.tools.approval.list

import com.sysator.cicada.bean.ApproveOperation
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.approval.ApprovalBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.FinanceService
import io.reactivex.subscribers.DisposableSubscriber

class ApprovalListModule : ApprovalListContract.Module {

    /**
     * Both service instances are created once per module and shared by all its calls.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)
    private val service2 = ServiceFactory.create(FinanceService::class.java)

    override fun getApprovals(
        beforeId: String,
        sourceType: Int,
        approvalType: Int,
        approvalState: Int,
        pageSize: Int,
        subscriber: DisposableSubscriber<ListResponse<ApprovalBean>>
    ) {
        // The service takes pageSize second, unlike this method's parameter order, so the
        // arguments are reordered here.
        service.getApprovals(beforeId, pageSize, sourceType, approvalType, approvalState)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun changeState(
        id: String,
        state: Int,
        type: Int,
        name: String,
        remark: String ,
        caseNumberInfo: CaseNumberInfo?,
        subscriber: DisposableSubscriber<ApproveOperation>
    ) {
        // A chosen serial number is sent by id only
        if (caseNumberInfo != null && caseNumberInfo.id.isNullOrEmpty().not()) {
            // This changes the caller's own object, so an instance used again afterwards no longer
            // holds its content.
            caseNumberInfo.content = null
        }

        // Only operation, event id, serial number info and remark go into the body. A null
        // caseNumberInfo is put in as a null entry.
        service.changeApprovalState(
            hashMapOf(
                "operation" to state,
                "event_id" to id,
                "serial_num_info" to caseNumberInfo,
                "remark" to remark
            )
        ).retryWhen(RetryFilterFun()).map(HttpBodyFun()).compose(SchedulersTransformer()).subscribe(subscriber)
    }

    override fun getFilters(subscriber: DisposableSubscriber<ApprovalFilterBean>) {
        service.getApprovalFilters()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map {
                // Only the type list is filled here, and state keeps its empty default. Each
                // response entry becomes a NormalFilter built from the value's text and the key,
                // and the list is ordered by the filter's id.
                ApprovalFilterBean(
                    type = it.map { (key, value) -> NormalFilter(value.toString(), key) }.sortedBy { it.id }.toCollection(
                        arrayListOf()
                    )
                )
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * Calls the finance service rather than the tools one and passes both ids as given.
     */
    override fun requestAutoNumberList(categoryId: String, lawFirmId: String, subscriber: DisposableSubscriber<ArrayList<CaseNumberInfo>>) {
        service2.requestAutoNumberList(categoryId, lawFirmId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

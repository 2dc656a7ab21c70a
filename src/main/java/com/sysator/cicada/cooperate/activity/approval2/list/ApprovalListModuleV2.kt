/*
 * Implements the approval list data calls. Network calls follow one pipeline: build the request,
 * retry through RetryFilterFun, unwrap the body with HttpBodyFun, optionally convert it further,
 * apply SchedulersTransformer and hand the result to the caller's subscriber. getFilters is the
 * exception, emitting a fixed local list with no request and no scheduler change.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.cooperate.entity.ApprovalRecordsResponse
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.CoopProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.approval.ApprovalBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.FinanceService

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList
import java.util.HashMap

class ApprovalListModuleV2 : ApprovalListContractV2.Module {

    /**
     * Both services are created once per module instance, while changeState and loadApprovalsV2
     * build a new CoopProjectService on every call.
     */
    private val toolsService = ServiceFactory.create(ToolsService::class.java)

    private val financeService = ServiceFactory.create(FinanceService::class.java)

    override fun getApprovals(beforeId: String, sourceType: Int, approvalType: Int, approvalState: Int, pageSize: Int, subscriber: DisposableSubscriber<ListResponse<ApprovalBean>>) {
        // The service receives pageSize second, ahead of sourceType, so this order differs from
        // the method's own parameter order.
        toolsService.getApprovals(beforeId, pageSize, sourceType, approvalType, approvalState)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun changeState(id: String, state: Int, remark: String, subscriber: DisposableSubscriber<EmptyApiResponse>) {
        val mCoopProjectService: CoopProjectService = NetRequestFactory.createCooperateProjectService()
        // The request body is a map with the keys id, status and remark, with status sent as the
        // raw state number; the unwrapped body is then turned into an EmptyApiResponse by
        // EmptyApiResponseWrapFun.
        val params: MutableMap<String, Any> = HashMap()
        params["id"] = id
        params["status"] = state
        params["remark"] = remark

        mCoopProjectService.changeApprovalState(params)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getFilters(subscriber: DisposableSubscriber<ApprovalFilterBeanV2>) {
        // Flowable.just emits on the calling thread as soon as it is subscribed, so the subscriber
        // receives this list synchronously; only type is filled, state stays empty, and "0" is the
        // entry labelled as all.
        Flowable.just(
                ApprovalFilterBeanV2(
                        type = arrayListOf(
                                NormalFilter("0", "全部"),
                                NormalFilter("11", "立项审批"),
                                NormalFilter("12", "归档审批"),
                                NormalFilter("13", "中止审批"),
                                NormalFilter("14", "激活审批"),
                                NormalFilter("15", "作废审批"),
                                NormalFilter("21", "合同审批"),
                                NormalFilter("22", "用章审批"),
                                NormalFilter("23", "开票审批"),
                                NormalFilter("24", "收款审批"),
                                NormalFilter("25", "支出审批")
                        )
                )
        )
                .subscribe(subscriber)
    }

    override fun requestAutoNumberList(categoryId: String, lawFirmId: String, subscriber: DisposableSubscriber<ArrayList<CaseNumberInfo>>) {
        // Fetches the number list for a category and law firm through the finance service.
        financeService.requestAutoNumberList(categoryId, lawFirmId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadApprovalsV2(pageIndex: Int, pageSize: Int, sourceType: Int, approvalType: String?, approvalState: String?, subscriber: DisposableSubscriber<ApprovalRecordsResponse>) {
        val mCoopProjectService: CoopProjectService = NetRequestFactory.createCooperateProjectService()
        // Values may be null, so a missing type or state is stored as null rather than left out of
        // the map.
        val params: MutableMap<String, Any?> = HashMap()
        params["cate"] = sourceType
        // A string such as "11" becomes 11; a non-numeric string throws NumberFormatException
        // here, before any request is made.
        params["approve_type"] = approvalType?.toInt()
        params["approve_status"] = approvalState?.toInt()
        params["page_num"] = pageIndex
        params["page_size"] = pageSize

        mCoopProjectService.loadApprovalRecordV2(params)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

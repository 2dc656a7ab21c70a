/*
 * Builds and sends the network requests for creating and editing a pay record. These requests
 * fetch a new finance id, check whether a project needs approval, load an approval process, submit
 * the record with or without approval, edit it, and fetch an upload callback. Each method takes a
 * Flowable from one of three service proxies and passes it through RetryFilterFun, a body or code
 * mapper and SchedulersTransformer. It then subscribes the caller's DisposableSubscriber, so
 * results and errors arrive only through that subscriber. No method returns a value or keeps
 * request state, and PayBean fields are read at call time.
 */
package com.sysator.cicada.tools.finance.pay.create

import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.tools.finance.pay.PayBean
import io.reactivex.subscribers.DisposableSubscriber
import org.json.JSONObject

class PayEditModule : IPayEditModule {

    /**
     * The three service proxies are created once per module instance and shared by every request
     * method.
     */
    private val toolsService = ServiceFactory.create(ToolsService::class.java)
    private val service = ServiceFactory.create(FinanceService::class.java)
    private val projectService = ServiceFactory.create(ProjectService::class.java)

    override fun getFinanceId(subscriber: DisposableSubscriber<FinanceIdBean>) {
        // HttpBodyFun runs before retryWhen here, so an error it raises also reaches
        // RetryFilterFun. The other chains put the retry first, so errors from their mappers go
        // straight to the subscriber.
        service.getNewFinanceId()
                .map(HttpBodyFun())
                .retryWhen(RetryFilterFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The body's json string must hold an integer need_approve, and only 1 gives true: 0 or any
     * other number gives false. A missing or non-numeric key makes JSONObject throw, which ends in
     * onError without a retry.
     */
    override fun checkUseApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>) {
        toolsService.useApproval(projectId, 8)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { JSONObject(it.json).getInt("need_approve") == 1 }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getApprovalProcess(approvalProcessId: String, subscriber: DisposableSubscriber<ApprovalProcessBean>) {
        toolsService.getProcessMembers(approvalProcessId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun createPay(payBean: PayBean, subscriber: DisposableSubscriber<Boolean>) {
        // A null projectInfo sends a null project_id. Files are sent only as their fileId list,
        // which is empty when there are no files.
        service.createPay(hashMapOf(
                "id" to payBean.id,
                "project_id" to payBean.projectInfo?.id,
                "expend_name" to payBean.name,
                "expend_detail_list" to payBean.payDetailList,
                "file_list" to payBean.files.map { it.fileId }
        ))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }


    override fun createPayWithApproval(payBean: PayBean, subscriber: DisposableSubscriber<Boolean>) {
        // event_name is a fixed prefix plus the first file's name, or a fixed fallback text when
        // the files list is empty. Later files never affect it.
        service.createFinanceWithApproval(hashMapOf(
                "id" to payBean.id,
                "project_id" to payBean.projectInfo?.id,
                "file_list" to payBean.files.map { it.fileId },
                "expend_name" to payBean.name,
                "expend_detail_list" to payBean.payDetailList,

                "approve_type" to 10,
                "approve_process_id" to payBean.approvalProcessBean?.id,
                "event_name" to (payBean.files.getOrNull(0)?.let { "文件名称：${it.name}" } ?: "无")
        )).retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun editPay(payBean: PayBean, subscriber: DisposableSubscriber<Boolean>) {
        // Unlike createPay, the edit request also sends approve_type, approve_process_id and
        // project_name, each read null-safely from its optional bean.
        service.editPay(hashMapOf(
                "id" to payBean.id,
                "project_id" to payBean.projectInfo?.id,
                "expend_name" to payBean.name,
                "expend_detail_list" to payBean.payDetailList,
                "approve_type" to 10,
                "file_list" to payBean.files.map { it.fileId },
                "approve_process_id" to payBean.approvalProcessBean?.id,
                "project_name" to payBean.projectInfo?.name
        )).retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * isOffice selects preview 1, otherwise 2.
     */
    override fun getCallback(projectId: String, id: String, name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>) {
        projectService.getOptionsCallback(
                projectId = projectId,
                relationId = id, fileName = name, fileType = if (isOffice) 1 else 2, uploadSourceType = 13
        ).retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

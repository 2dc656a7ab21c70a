/*
 * Sends the network requests behind creating and editing a stamp record: fetching a new id,
 * checking whether approval is required, submitting the stamp with or without an approval process,
 * loading approval process members, and fetching an upload callback. Each method wraps one service
 * call in a reactive chain that retries through RetryFilterFun, unwraps or reduces the response
 * with HttpBodyFun or HttpCodeBooleanFun, applies SchedulersTransformer, and delivers the result
 * or error to the caller's subscriber. The only state is three service instances built when the
 * module is constructed.
 */
package com.sysator.cicada.tools.finance.stamp.create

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
import io.reactivex.subscribers.DisposableSubscriber
import org.json.JSONObject

/**
 * Holds no request state, so each method can be called independently and in any order.
 */
class StampEditModule: IStampEditModule {

    /**
     * Created once per module instance and reused by every later call.
     */
    private val projectService = ServiceFactory.create(ProjectService::class.java)
    private val service = ServiceFactory.create(FinanceService::class.java)
    private val toolService = ServiceFactory.create(ToolsService::class.java)

    override fun getFinanceId(subscriber: DisposableSubscriber<FinanceIdBean>) {
        // Here map runs before retryWhen, so an error raised while unwrapping the body also
        // reaches RetryFilterFun; in the other methods retryWhen comes first and mapping errors go
        // straight to the subscriber.
        service.getNewFinanceId()
                .map(HttpBodyFun())
                .retryWhen(RetryFilterFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun checkUseApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>) {
        // Emits true only when need_approve in the response JSON equals 1; if the key is missing,
        // JSONObject.getInt throws and the subscriber receives an error instead of false.
        toolService.useApproval(projectId, 4)
                .retryWhen (RetryFilterFun())
                .map(HttpBodyFun())
                .map{ JSONObject(it.json).getInt("need_approve") == 1}
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun createInvoice(invoiceBean: StampBean, subscriber: DisposableSubscriber<Boolean>) {
        // stamp_time swaps every dot for a dash, so 1.2.3 is sent as 1-2-3; file_list carries only
        // the file ids, and nullable project or type send null ids.
        service.createStamp(hashMapOf(
                "id" to invoiceBean.id,
                "project_id" to invoiceBean.project?.id,
                "stamp_remark" to invoiceBean.remark,
                "stamp_type_id" to invoiceBean.type?.id,
                "stamp_count" to invoiceBean.count,
                "stamp_number_info" to invoiceBean.caseNumberInfo?.apply {
                    // apply returns the same caseNumberInfo object, so this edit changes the bean
                    // itself; with a non-empty id, content is cleared so only the id is sent, and
                    // with a null or empty id the typed content is kept.
                    if (id.isNullOrEmpty()) return@apply
                    content = null
                },
                "file_list" to invoiceBean.files.map { it->it.fileId },
                "stamp_time" to invoiceBean.time.replace(".", "-"),
                "stamp_user_id" to invoiceBean.user.id
        ))
                .retryWhen (RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun createInvoiceWithApproval(invoiceBean: StampBean, subscriber: DisposableSubscriber<Boolean>) {
        // Sends the same stamp fields as createInvoice plus approval type 6, the chosen process id
        // and an event name.
        service.createFinanceWithApproval(hashMapOf(
                "id" to invoiceBean.id,
                "project_id" to invoiceBean.project?.id,
                "stamp_remark" to invoiceBean.remark,
                "stamp_type_id" to invoiceBean.type?.id,
                "stamp_count" to invoiceBean.count,
                "file_list" to invoiceBean.files.map { it->it.fileId },
                "stamp_time" to invoiceBean.time.replace(".", "-"),
                "stamp_user_id" to invoiceBean.user.id,
                "stamp_number_info" to invoiceBean.caseNumberInfo?.apply {
                    if (id.isNullOrEmpty()) return@apply
                    content = null
                },
                "approve_type" to 6,
                "approve_process_id" to invoiceBean.approvalProcessBean?.id,
                "event_name" to invoiceBean.files.getOrNull(0).run {
                    if (this == null) "无" else "文件名称：$name" }

        )).retryWhen (RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getStampDetail(approvalProcessId: String, subscriber: DisposableSubscriber<ApprovalProcessBean>) {
        // Despite the method name, this fetches the members of the given approval process, not a
        // stamp.
        toolService.getProcessMembers(approvalProcessId)
                .retryWhen (RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun editStamp(stampBean: StampBean, subscriber: DisposableSubscriber<Boolean>) {
        // Unlike the create methods, the remark goes under the key remark rather than
        // stamp_remark, and the project name is sent as well.
        service.editStamp(hashMapOf(
                "id" to stampBean.id,
                "project_id" to stampBean.project?.id,
                "remark" to stampBean.remark,
                "stamp_type_id" to stampBean.type?.id,
                "stamp_count" to stampBean.count,
                "project_name" to stampBean.project?.name,
                "stamp_number_info" to stampBean.caseNumberInfo?.apply {
                    if (id.isNullOrEmpty()) return@apply
                    content = null
                },
                "file_list" to stampBean.files.map { it->it.fileId },
                "approve_type" to 6,
                "approve_process_id" to stampBean.approvalProcessBean?.id,
                "event_name" to stampBean.files.getOrNull(0).run { if (this == null) "无" else "文件名称：$name" },
                "stamp_time" to stampBean.time.replace(".", "-"),
                "stamp_user_id" to stampBean.user.id
        ))
                .retryWhen (RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getCallback(projectId: String?, id: String?, name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>) {
        // A null projectId or id is sent as an empty string; the other arguments are passed by
        // position with fixed values.
        projectService.getOptionsCallback(
                projectId?: "",
                null,
                null,
                id?: "",
                false,
                name,
                when {
                    // Office files send 1 and all others send 2.
                    isOffice -> 1
                    else -> 2
                },
                11
        )
                .retryWhen (RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }


}

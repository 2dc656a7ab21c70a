/*
 * Builds the network requests for creating and editing a contract, plus the lookups the contract
 * form needs, and subscribes a caller-supplied subscriber to each result. Every method chains a
 * service call, retryWhen with RetryFilterFun, a map through HttpBodyFun or HttpCodeBooleanFun,
 * and SchedulersTransformer, then subscribes. The three write methods first clear the case number
 * content when that info has an id, then flatten a ContractBean into a HashMap of request keys.
 * The only state kept between calls is the three service instances, each created once per module.
 */
package com.sysator.cicada.tools.finance.contract.create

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

import io.reactivex.FlowableSubscriber
import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONObject

class ContractEditModule : ContractEditContract.Module {

    /**
     * Created once when the module is built and reused by every call, so no method sets up its own
     * client.
     */
    private val service = ServiceFactory.create(FinanceService::class.java)
    private val toolService = ServiceFactory.create(ToolsService::class.java)
    private val projectService = ServiceFactory.create(ProjectService::class.java)

    /**
     * Here map runs before retryWhen, so an error raised inside HttpBodyFun also passes through
     * the retry filter.
     */
    override fun getFinanceId(subscriber: DisposableSubscriber<FinanceIdBean>) {
        service.getNewFinanceId()
            .map(HttpBodyFun())
            .retryWhen(RetryFilterFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun checkUseApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>) {
        // retryWhen sits before the maps, so only the request is retried; if the body's JSON has
        // no need_approve key, getInt throws and the error goes straight to the subscriber. The
        // result is true only when need_approve equals 1, so 0 or 2 both give false.
        toolService.useApproval(projectId, 5)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map { JSONObject(it.json).getInt("need_approve") == 1 }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun createContract(
        contractBean: ContractBean,
        subscriber: DisposableSubscriber<Boolean>
    ) {

        // Clear the content when a case number id is set
        contractBean.caseNumberInfo?.takeIf { !it.id.isNullOrEmpty() }?.let {
            // This changes the caller's bean in place, so its content stays null after the call;
            // when the id is null or empty, content is kept and sent.
            it.content = null
        }

        // Each attachment contributes only its fileId, so no attachments give an empty file_list.
        // Every dot in the start and end times becomes a dash, so a value shaped yyyy.MM.dd is
        // sent as yyyy-MM-dd. The Boolean result comes from HttpCodeBooleanFun.
        service.createContract(hashMapOf(
            "id" to contractBean.id,
            "project_id" to contractBean.projectInfo?.id,
            "contract_remark" to contractBean.note,
            "name" to contractBean.name,
            "customer_name" to contractBean.client,
            "file_list" to contractBean.attachments.map { it.fileId },
            "contract_number_info" to contractBean.caseNumberInfo,
            "pay_type" to contractBean.paymentMethod?.id,
            "pay_percent" to contractBean.percentage,
            "delegate_type" to contractBean.agencyMode?.id,
            "contract_money" to contractBean.amount,
            "begin_date" to contractBean.startTime.replace(".", "-"),
            "end_date" to contractBean.endTime.replace(".", "-"),
            "fixed_money" to contractBean.fixedAmount
        )).retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun createContractWithoutApproval(
        contractBean: ContractBean,
        subscriber: DisposableSubscriber<Boolean>
    ) {

        // Clear the content when a case number id is set
        contractBean.caseNumberInfo?.takeIf { !it.id.isNullOrEmpty() }?.let {
            it.content = null
        }

        // Sends the same keys as createContract plus three approval keys. approve_process_id is
        // null when no approvalProcessBean is set, and event_name repeats the contract name.
        service.createFinanceWithApproval(hashMapOf(
            "id" to contractBean.id,
            "project_id" to contractBean.projectInfo?.id,
            "contract_remark" to contractBean.note,
            "name" to contractBean.name,
            "customer_name" to contractBean.client,
            "file_list" to contractBean.attachments.map { it.fileId },
            "contract_number_info" to contractBean.caseNumberInfo,
            "pay_type" to contractBean.paymentMethod?.id,
            "pay_percent" to contractBean.percentage,
            "delegate_type" to contractBean.agencyMode?.id,
            "contract_money" to contractBean.amount,
            "begin_date" to contractBean.startTime.replace(".", "-"),
            "end_date" to contractBean.endTime.replace(".", "-"),
            "fixed_money" to contractBean.fixedAmount,
            "approve_type" to 8,
            "approve_process_id" to contractBean.approvalProcessBean?.id,
            "event_name" to contractBean.name
        ))
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getApprovalDetail(
        approvalId: String,
        subscriber: FlowableSubscriber<ApprovalProcessBean>
    ) {
        // Takes a FlowableSubscriber instead of the DisposableSubscriber the other methods use, so
        // the caller chooses how the subscription is cancelled.
        toolService.getProcessMembers(approvalId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun editContract(contractBean: ContractBean, subscriber: DisposableSubscriber<Boolean>) {

        // Clear the content when a case number id is set
        contractBean.caseNumberInfo?.takeIf { !it.id.isNullOrEmpty() }?.let {
            it.content = null
        }

        // Unlike the create methods, the note is sent under remark rather than contract_remark,
        // and the project name is sent next to the project id.
        service.editContract(hashMapOf(
            "id" to contractBean.id,
            "name" to contractBean.name,
            "project_id" to contractBean.projectInfo?.id,
            "customer_name" to contractBean.client,
            "contract_number_info" to contractBean.caseNumberInfo,
            "pay_type" to contractBean.paymentMethod?.id,
            "pay_percent" to contractBean.percentage,
            "delegate_type" to contractBean.agencyMode?.id,
            "fixed_money" to contractBean.fixedAmount,
            "contract_money" to contractBean.amount,
            "file_list" to contractBean.attachments.map { it.fileId },
            "begin_date" to contractBean.startTime.replace(".", "-"),
            "end_date" to contractBean.endTime.replace(".", "-"),
            "remark" to contractBean.note,
            "approve_process_id" to contractBean.approvalProcessBean?.id,
            "project_name" to contractBean.projectInfo?.name
        )).retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getCallback(
        projectId: String?,
        id: String?,
        name: String,
        isOffice: Boolean,
        subscriber: DisposableSubscriber<UploadCallbackBean>
    ) {
        // A null id is sent as an empty string, while projectId is passed on even when null;
        // isOffice picks 1 when true and 2 when false.
        projectService.getOptionsCallback(
                projectId,
                null,
                null,
                id ?: "",
                false,
                name,
                if (isOffice) 1 else 2,
                10
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

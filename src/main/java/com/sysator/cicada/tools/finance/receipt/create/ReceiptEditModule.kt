/*
 * Builds and sends the network requests behind creating, editing and supporting a finance receipt,
 * and hands each result to a subscriber the caller provides. Every method follows the same chain:
 * a service call, a retry filter, a mapping step that unwraps the body or turns the response into
 * a Boolean, the shared scheduler transformer, then subscription. The three create/edit methods
 * flatten a ReceiptBean into a key-value map, differing only in endpoint and in which project-name
 * and approval keys they add. No state is kept beyond the three service proxies, so the methods
 * can be called in any order.
 */
package com.sysator.cicada.tools.finance.receipt.create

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
import com.sysator.cicada.tools.finance.receipt.ReceiptBean
import io.reactivex.subscribers.DisposableSubscriber
import org.json.JSONObject

class ReceiptEditModule : ReceiptEditContract.Module {

    /**
     * Finance endpoints that handle the receipt id and the create and edit requests.
     */
    private val service = ServiceFactory.create(FinanceService::class.java)
    private val toolsService = ServiceFactory.create(ToolsService::class.java)
    private val projectService = ServiceFactory.create(ProjectService::class.java)

    /**
     * Here the retry filter sits after HttpBodyFun, so an error raised while unwrapping the body
     * also passes through the retry filter; the later methods retry only the raw request.
     */
    override fun getFinanceId(subscriber: DisposableSubscriber<FinanceIdBean>) {
        service.getNewFinanceId()
            .map(HttpBodyFun())
            .retryWhen(RetryFilterFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * Sends no approval keys, unlike the two methods below; income_time swaps every dot for a
     * dash, so a value shaped like yyyy.MM.dd goes out as yyyy-MM-dd, and a null time stays null.
     */
    override fun createReceipt(receiptBean: ReceiptBean, subscriber: DisposableSubscriber<Boolean>) {
        // file_list carries only the file ids in list order, so an empty files list sends an empty
        // list.
        service.createIncome(
            hashMapOf(
                "id" to receiptBean.id,
                "project_id" to receiptBean.projectId,
                "income_type" to receiptBean.incomeType,
                "income_money" to receiptBean.incomeMoney,
                "pay_name" to receiptBean.payName,
                "income_time" to receiptBean.incomeTime?.replace(".", "-"),
                "income_remark" to receiptBean.incomeRemark,
                "bank" to receiptBean.bank,
                "bank_account" to receiptBean.bankAccount,
                "bank_address" to receiptBean.bankAddress,
                "bank_number" to receiptBean.bankNumber,
                "invoice_list" to receiptBean.invoiceList,
                "pay_type_id" to  receiptBean.useType,
                "file_list" to (receiptBean.files.map { it.fileId })
            )
        )
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun createReceiptWithApproval(
        receiptBean: ReceiptBean,
        subscriber: DisposableSubscriber<Boolean>
    ) {
        // approve_process_id is null when no approval process is attached. event_name uses only
        // the first file, as a fixed prefix plus its name; with no files it falls back to the
        // fixed text.
        service.createWithApproveIncome(
            hashMapOf(
                "id" to receiptBean.id,
                "project_id" to receiptBean.projectId,
                "income_type" to receiptBean.incomeType,
                "income_money" to receiptBean.incomeMoney,
                "pay_name" to receiptBean.payName,
                "income_time" to receiptBean.incomeTime?.replace(".", "-"),
                "income_remark" to receiptBean.incomeRemark,
                "bank" to receiptBean.bank,
                "bank_account" to receiptBean.bankAccount,
                "bank_address" to receiptBean.bankAddress,
                "bank_number" to receiptBean.bankNumber,
                "pay_type_id" to receiptBean.useType,
                "invoice_list" to receiptBean.invoiceList,
                "file_list" to (receiptBean.files.map { it.fileId }),
                "approve_type" to 9,
                "approve_process_id" to receiptBean.approvalProcessBean?.id,
                "event_name" to (receiptBean.files.getOrNull(0)?.let { "文件名称：${it.name}" } ?: "无")
            )
        )
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The only request that also sends project_name; it carries the same approval keys as
     * createReceiptWithApproval but no event_name.
     */
    override fun editReceipt(receiptBean: ReceiptBean, subscriber: DisposableSubscriber<Boolean>) {
        service.editIncome(
            hashMapOf(
                "id" to receiptBean.id,
                "project_id" to receiptBean.projectId,
                "project_name" to receiptBean.projectName,
                "income_type" to receiptBean.incomeType,
                "income_money" to receiptBean.incomeMoney,
                "pay_name" to receiptBean.payName,
                "income_time" to receiptBean.incomeTime?.replace(".", "-"),
                "income_remark" to receiptBean.incomeRemark,
                "bank" to receiptBean.bank,
                "bank_account" to receiptBean.bankAccount,
                "bank_address" to receiptBean.bankAddress,
                "bank_number" to receiptBean.bankNumber,
                "pay_type_id" to receiptBean.useType,
                "invoice_list" to receiptBean.invoiceList,
                "approve_type" to 9,
                "approve_process_id" to receiptBean.approvalProcessBean?.id,
                "file_list" to (receiptBean.files.map { it.fileId })
            )
        )
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * fileType is 1 when isOffice is true and 2 otherwise; the receipt id goes out as relationId,
     * tying the uploaded file to that receipt.
     */
    override fun getCallback(
        projectId: String,
        id: String,
        name: String,
        isOffice: Boolean,
        subscriber: DisposableSubscriber<UploadCallbackBean>
    ) {
        projectService.getOptionsCallback(
            projectId = projectId,
            relationId = id,
            fileName = name,
            fileType = if (isOffice) { 1 } else { 2 },
            uploadSourceType = 12
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * Delivers the unwrapped ApprovalProcessBean for the given process id.
     */
    override fun getApprovalProcess(approvalProcessId: String, subscriber: DisposableSubscriber<ApprovalProcessBean>) {
        toolsService.getProcessMembers(approvalProcessId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The unwrapped body's json text is parsed, and the subscriber gets true only when
     * need_approve equals 1, so 0 or 2 both give false. If the key is missing or is not an int,
     * getInt throws, and the subscriber sees that as an error rather than a false value.
     */
    override fun checkUseApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>) {
        toolsService.useApproval(projectId, 7)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { JSONObject(it.json).getInt("need_approve") == 1 }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

/*
 * Wraps the finance, tools and project HTTP services so an invoice screen can fetch a new finance
 * id, check whether approval is needed, load an approval process, get upload-callback data, and
 * create or edit an invoice. Each method builds one request and runs it through RetryFilterFun. It
 * maps the reply with HttpBodyFun or HttpCodeBooleanFun and applies SchedulersTransformer before
 * passing the result to the caller's DisposableSubscriber. Apart from the three service proxies,
 * no state is kept between calls, so they can be made in any order. checkUseApproval only reports
 * a Boolean; nothing here picks between createInvoice and createInvoiceWithApproval.
 */
package com.sysator.cicada.tools.finance.invoice.create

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
import com.sysator.cicada.tools.finance.invoice.InvoiceBean
import io.reactivex.subscribers.DisposableSubscriber
import org.json.JSONObject

class InvoiceEditModule : IInvoiceEditModule {
    /**
     * The three proxies are made once for each module instance and shared by every method below.
     */
    private val toolsService = ServiceFactory.create(ToolsService::class.java)
    private val service = ServiceFactory.create(FinanceService::class.java)
    private val projectService = ServiceFactory.create(ProjectService::class.java)

    override fun getFinanceId(subscriber: DisposableSubscriber<FinanceIdBean>) {
        // Here retryWhen comes after map, so whatever HttpBodyFun signals also reaches
        // RetryFilterFun; in the other methods retry comes before the mapping and sees only the
        // raw request's stream.
        service.getNewFinanceId()
            .map(HttpBodyFun())
            .retryWhen(RetryFilterFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun checkUseApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>) {
        // The body is parsed as JSON and gives true only when need_approve equals 1; any other
        // number gives false, and a missing key makes getInt throw, which ends the stream with an
        // error.
        toolsService.useApproval(projectId, 6)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map {
                // "need_approve" is 1 when the project requires approval
                JSONObject(it.json).getInt("need_approve") == 1
            }.compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getApprovalProcess(approvalProcessId: String, subscriber: DisposableSubscriber<ApprovalProcessBean>) {
        // The approval process id is passed straight through, and the parsed ApprovalProcessBean
        // is delivered unchanged.
        toolsService.getProcessMembers(approvalProcessId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun createInvoice(invoiceBean: InvoiceBean, subscriber: DisposableSubscriber<Boolean>) {
        // The invoice goes out as a flat map in which null project, type or other fields stay as
        // null values and are not dropped. Files become a list of their fileId values, which is
        // empty when there are no files. HttpCodeBooleanFun turns the reply into the Boolean the
        // subscriber gets.
        service.createInvoice(
            hashMapOf(
                "id" to invoiceBean.id,
                "project_id" to invoiceBean.projectInfo?.id,
                "customer_name" to invoiceBean.client,
                "invoice_type" to invoiceBean.type?.id,
                "invoice_money" to invoiceBean.amount,
                "invoice_title" to invoiceBean.title,
                "invoice_number" to invoiceBean.number,
                "tax_number" to invoiceBean.taxNumber,
                "tax_rate" to invoiceBean.taxRate,
                "tax_amount" to invoiceBean.taxAmount,
                "bank" to invoiceBean.bank,
                "bank_account" to invoiceBean.account,
                "address" to invoiceBean.address,
                "contact_name" to invoiceBean.contact,
                "contact_phone" to invoiceBean.phone,
                "invoice_remark" to invoiceBean.remark,
                "income_list" to invoiceBean.incomeList,
                "file_list" to invoiceBean.files.map { it.fileId }
            )
        )
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun createInvoiceWithApproval(invoiceBean: InvoiceBean, subscriber: DisposableSubscriber<Boolean>) {
        // Carries the same fields as createInvoice plus a fixed approve_type, the approval process
        // id and event_name. event_name is a label joined with the first file's name, or a fixed
        // placeholder when the file list is empty; for example, files [a.pdf, b.pdf] give the
        // label followed by a.pdf.
        service.createFinanceWithApproval(
            hashMapOf(
                "id" to invoiceBean.id,
                "project_id" to invoiceBean.projectInfo?.id,
                "customer_name" to invoiceBean.client,
                "invoice_type" to invoiceBean.type?.id,
                "invoice_money" to invoiceBean.amount,
                "invoice_title" to invoiceBean.title,
                "invoice_number" to invoiceBean.number,
                "tax_number" to invoiceBean.taxNumber,
                "tax_rate" to invoiceBean.taxRate,
                "tax_amount" to invoiceBean.taxAmount,
                "bank" to invoiceBean.bank,
                "bank_account" to invoiceBean.account,
                "address" to invoiceBean.address,
                "contact_name" to invoiceBean.contact,
                "contact_phone" to invoiceBean.phone,
                "invoice_remark" to invoiceBean.remark,
                "file_list" to invoiceBean.files.map { it.fileId },
                "approve_type" to 7,
                "income_list" to invoiceBean.incomeList,
                "approve_process_id" to invoiceBean.approvalProcessBean?.id,
                "event_name" to (invoiceBean.files.getOrNull(0)?.let { "文件名称：${it.name}" } ?: "无")
            )
        )
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun editInvoice(invoiceBean: InvoiceBean, subscriber: DisposableSubscriber<Boolean>) {
        // Unlike the create calls, the remark goes under the key "remark", and the map also
        // carries approve_process_id and project_name; the result is the Boolean from
        // HttpCodeBooleanFun.
        service.editInvoice(
            hashMapOf(
                "id" to invoiceBean.id,
                "project_id" to invoiceBean.projectInfo?.id,
                "customer_name" to invoiceBean.client,
                "invoice_type" to invoiceBean.type?.id,
                "invoice_money" to invoiceBean.amount,
                "invoice_title" to invoiceBean.title,
                "invoice_number" to invoiceBean.number,
                "tax_number" to invoiceBean.taxNumber,
                "tax_rate" to invoiceBean.taxRate,
                "tax_amount" to invoiceBean.taxAmount,
                "bank" to invoiceBean.bank,
                "bank_account" to invoiceBean.account,
                "address" to invoiceBean.address,
                "contact_name" to invoiceBean.contact,
                "contact_phone" to invoiceBean.phone,
                "remark" to invoiceBean.remark,
                "income_list" to invoiceBean.incomeList,
                "file_list" to invoiceBean.files.map { it.fileId },
                "approve_process_id" to invoiceBean.approvalProcessBean?.id,
                "project_name" to invoiceBean.projectInfo?.name
            )
        )
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getCallback(
        projectId: String,
        id: String,
        name: String,
        isOffice: Boolean,
        subscriber: DisposableSubscriber<UploadCallbackBean>
    ) {
        // Sends two null arguments, false, the given name, 1 when isOffice is true or 2 otherwise,
        // and a fixed 14; the parsed UploadCallbackBean goes to the subscriber.
        projectService.getOptionsCallback(projectId,
            null,
            null,
            id,
            false,
            name,
            if (isOffice) 1 else 2,
            14
        )
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

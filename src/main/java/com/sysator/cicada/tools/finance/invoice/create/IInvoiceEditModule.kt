/*
 * Declares the network operations the invoice edit screen relies on: checking whether a project
 * uses approval, creating an invoice with or without approval, editing one, fetching an approval
 * process, reporting an uploaded file and obtaining a finance id. Every result is delivered
 * through a DisposableSubscriber that the caller passes in.
 */
package com.sysator.cicada.tools.finance.invoice.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.invoice.InvoiceBean

import io.reactivex.subscribers.DisposableSubscriber

interface IInvoiceEditModule : BaseModule {

    fun checkUseApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>)

    fun createInvoice(invoiceBean: InvoiceBean, subscriber: DisposableSubscriber<Boolean>)

    fun createInvoiceWithApproval(invoiceBean: InvoiceBean, subscriber: DisposableSubscriber<Boolean>)

    fun editInvoice(invoiceBean: InvoiceBean, subscriber: DisposableSubscriber<Boolean>)

    fun getApprovalProcess(approvalProcessId: String, subscriber: DisposableSubscriber<ApprovalProcessBean>)

    /**
     * Takes the project, the file id and name, and an isOffice flag, and returns an
     * UploadCallbackBean.
     */
    fun getCallback(
        projectId: String,
        id: String,
        name: String,
        isOffice: Boolean,
        subscriber: DisposableSubscriber<UploadCallbackBean>
    )

    fun getFinanceId(subscriber: DisposableSubscriber<FinanceIdBean>)
}

/*
 * Declares the data operations behind creating and editing a stamp. None of them returns a value;
 * each passes its result, or its failure, to the DisposableSubscriber it is given. Callers own
 * those subscribers and can dispose them to drop a result.
 */
package com.sysator.cicada.tools.finance.stamp.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean

import io.reactivex.subscribers.DisposableSubscriber

interface IStampEditModule : BaseModule {
    fun createInvoice(invoiceBean: StampBean, subscriber: DisposableSubscriber<Boolean>)

    fun createInvoiceWithApproval(invoiceBean: StampBean, subscriber: DisposableSubscriber<Boolean>)

    fun editStamp(stampBean: StampBean, subscriber: DisposableSubscriber<Boolean>)
    //拿到一个approval详情用来编辑
    fun getStampDetail(approvalProcessId: String, subscriber: DisposableSubscriber<ApprovalProcessBean>)

    fun checkUseApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>)

    fun getFinanceId(subscriber: DisposableSubscriber<FinanceIdBean>)

    /**
     * projectId and id may be null, while name and isOffice are always required.
     */
    fun getCallback(projectId: String?, id: String?, name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>)
}

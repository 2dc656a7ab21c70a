/*
 * Declares the data calls behind the invoice detail screen: loading one invoice and sending urge
 * or delete requests. Each call delivers its outcome asynchronously to the given
 * DisposableSubscriber, an InvoiceDetailBean for the detail and a Boolean for the two actions.
 */
package com.sysator.cicada.tools.finance.invoice.detail

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.tools.finance.list.InvoiceDetailBean

import io.reactivex.subscribers.DisposableSubscriber

interface IInvoiceDetailModule : BaseModule{

    /**
     * 获取发票详情数据
     */
    fun getInvoiceDetail(invoiceId: String, subscriber: DisposableSubscriber<InvoiceDetailBean>)

    /**
     * 请求催办
     */
    fun requestUrge(
        financeId: String,
        approveType: String,
        approveId: String,
        subscriber: DisposableSubscriber<Boolean>
    )

    /**
     * 请求删除合同
     */
    fun getDeleteContract(
        financeId: String,
        approveId: String,
        subscriber: DisposableSubscriber<Boolean>
    )
}

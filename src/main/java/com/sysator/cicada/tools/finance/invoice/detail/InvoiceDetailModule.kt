/*
 * Issues the invoice detail, withdraw and urge requests through one FinanceService, which
 * ServiceFactory makes once for each module instance. Each request goes through the same chain:
 * retryWhen with RetryFilterFun, then a mapping function, then SchedulersTransformer. Each method
 * only builds and starts the stream, and results and errors go to the DisposableSubscriber the
 * caller passes in.
 */
package com.sysator.cicada.tools.finance.invoice.detail

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.tools.finance.list.Contract
import com.sysator.cicada.tools.finance.list.InvoiceDetailBean

import io.reactivex.subscribers.DisposableSubscriber

class InvoiceDetailModule : IInvoiceDetailModule {

    /**
     * The response is mapped with HttpBodyFun, so the subscriber receives an InvoiceDetailBean.
     */
    override fun getInvoiceDetail(invoiceId: String, subscriber: DisposableSubscriber<InvoiceDetailBean>) {
        service.getInvoiceDetailById(invoiceId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getDeleteContract(financeId: String, approveId: String, subscriber: DisposableSubscriber<Boolean>) {
        // Sends Contract.STATUS_WITHDRAW (7) as the status, and HttpCodeBooleanFun turns the reply
        // into a Boolean for the subscriber.
        service.requestDeleteFinnancial(financeId, approveId, Contract.STATUS_WITHDRAW)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestUrge(financeId: String, approveType: String, approveId: String, subscriber: DisposableSubscriber<Boolean>) {
        // The three ids go in as one map keyed finance_id, approve_type and approve_id.
        service.requestUrge(hashMapOf(
                "finance_id" to financeId,
                "approve_type" to approveType,
                "approve_id" to approveId
        ))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    private val service = ServiceFactory.create(FinanceService::class.java)
}

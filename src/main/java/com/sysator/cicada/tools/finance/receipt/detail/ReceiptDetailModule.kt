/*
 * Loads a receipt's detail, deletes a finance record and sends an urge request through
 * FinanceService. Every call follows the same chain: it retries through RetryFilterFun, maps the
 * response with HttpBodyFun or HttpCodeBooleanFun, applies SchedulersTransformer, and then
 * subscribes the caller's subscriber. The caller owns that subscriber and is responsible for
 * disposing of it.
 */
package com.sysator.cicada.tools.finance.receipt.detail

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.tools.finance.list.ReceiptDetailBean

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 展示收款项目内容
 */
class ReceiptDetailModule : IReceiptModule {

    /**
     * The service is created once for each module instance, and all three calls share it.
     */
    private val service = ServiceFactory.create(FinanceService::class.java)

    override fun getReceiptDetail(
        receiptId: String,
        subscriber: DisposableSubscriber<ReceiptDetailBean>
    ) {
        // Because retryWhen comes before map, a retry runs the request again only for upstream
        // errors; errors thrown inside HttpBodyFun are not retried.
        service.getReceiptDetailById(receiptId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getDeleteContract(
        financeId: String, approveId: String,
        subscriber: DisposableSubscriber<Boolean>
    ) {
        // The finance and approve ids are passed through unchanged, and the third argument is
        // always 9.
        service.requestDeleteFinnancial(financeId, approveId, 9)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun requestUrge(
        financeId: String, approveType: String, approveId: String,
        subscriber: DisposableSubscriber<Boolean>
    ) {
        // The key names are sent exactly as written, so renaming a key changes what the service
        // receives.
        service.requestUrge(
            hashMapOf(
                "finance_id" to financeId,
                "approve_type" to approveType,
                "approve_id" to approveId
            )
        )
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)

    }
}

/*
 * Fetches associated invoice records from the finance service and delivers them to a subscriber
 * supplied by the caller.
 */
package com.sysator.cicada.tools.finance.receipt.associated

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.tools.finance.receipt.AssociatedInvoiceBean
import io.reactivex.subscribers.DisposableSubscriber

class AssociatedInvoiceModule : AssociatedInvoiceContract.Module {
    /**
     * The service is created once per module instance and reused for every request.
     */
    private val service = ServiceFactory.create(FinanceService::class.java)

    override fun requestIncomeRecord(projectId: String, incomeId: String?, subscriber: DisposableSubscriber<ArrayList<AssociatedInvoiceBean>>) {
        // HttpBodyFun maps each response, then SchedulersTransformer applies its scheduling,
        // before the subscriber receives the list.
        service.requestInvoiceRecord(projectId, incomeId)
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

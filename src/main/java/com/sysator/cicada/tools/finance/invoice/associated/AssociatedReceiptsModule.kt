/*
 * Fetches the income records linked to an invoice from the finance service and hands the resulting
 * list to a subscriber supplied by the caller.
 */
package com.sysator.cicada.tools.finance.invoice.associated

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.tools.finance.invoice.AssociatedReceiptsBean

import io.reactivex.subscribers.DisposableSubscriber

class AssociatedReceiptsModule : AssociatedReceiptsContract.Module {

    private val service : FinanceService = ServiceFactory.create(FinanceService::class.java)

    override fun requestIncomeRecord(projectId: String, invoiceId: String?, subscriber: DisposableSubscriber<ArrayList<AssociatedReceiptsBean>>) {
        // The response is mapped through HttpBodyFun and given its threading by
        // SchedulersTransformer before it reaches the subscriber; invoiceId may be null.
        service.requestIncomeRecord(projectId,invoiceId)
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }


}

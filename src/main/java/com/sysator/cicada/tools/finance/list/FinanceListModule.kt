/*
 * Loads a project's finance items from FinanceService, choosing the endpoint by list type. Each
 * branch runs the same RxJava chain: retry filtering, unwrapping the HTTP body, extracting that
 * item type's results list, applying the shared scheduler transformer, and subscribing the
 * caller's subscriber. The typed lists are passed on as List<FinanceBean>, so the presenter
 * handles all five kinds alike.
 */
package com.sysator.cicada.tools.finance.list

import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.tools.finance.list.FinanceListContract.Companion.TYPE_CONTRACT
import com.sysator.cicada.tools.finance.list.FinanceListContract.Companion.TYPE_INVOICE
import com.sysator.cicada.tools.finance.list.FinanceListContract.Companion.TYPE_PAY
import com.sysator.cicada.tools.finance.list.FinanceListContract.Companion.TYPE_RECEIPT
import com.sysator.cicada.tools.finance.list.FinanceListContract.Companion.TYPE_STAMP
import io.reactivex.subscribers.DisposableSubscriber

class FinanceListModule : FinanceListContract.Module {

    /**
     * One service proxy is created per module instance and shared by every request.
     */
    private val service = ServiceFactory.create(FinanceService::class.java)

    override fun loadFinanceList(type: Int, projectId: String, subscriber: DisposableSubscriber<List<FinanceBean>>) {
        // There is no else branch, so a type outside the five codes starts no request and the
        // subscriber never gets any event.
        when (type) {
            // retryWhen sits before the body mapping, so a resubscription repeats the whole HTTP
            // call. map(ListResponse::results) then drops the response wrapper and keeps only the
            // item list.
            TYPE_STAMP ->
                service.getStampListForProject(projectId)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ListResponse<StampInfo>::results)
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
            TYPE_CONTRACT ->
                service.getContractListForProject(projectId)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ListResponse<ContractInfo>::results)
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
            TYPE_RECEIPT ->
                service.getReceiptListForProject(projectId)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ListResponse<ReceiptInfo>::results)
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
            TYPE_INVOICE ->
                service.getInvoiceListForProject(projectId)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ListResponse<InvoiceInfo>::results)
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
            TYPE_PAY ->
                service.getPayListForProject(projectId)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ListResponse<PayInfo>::results)
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
        }
    }

    override fun newFinance(financeBean: FinanceBean, subscriber: DisposableSubscriber<Boolean>) {
    }
}

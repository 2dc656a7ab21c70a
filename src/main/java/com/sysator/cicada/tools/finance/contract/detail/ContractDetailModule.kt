/*
 * Sends the detail screen's three network calls through FinanceService. Each call runs the same
 * chain: RetryFilterFun decides on retries, a map turns the response into the result type,
 * SchedulersTransformer is applied, and the caller's subscriber receives the outcome. Disposing
 * that subscriber is left to the caller.
 */
package com.sysator.cicada.tools.finance.contract.detail

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.tools.finance.list.ContractDetailBean
import io.reactivex.subscribers.DisposableSubscriber

class ContractDetailModule: ContractDetailContract.Module {
    private val service: FinanceService = ServiceFactory.create(FinanceService::class.java)
    override fun getContractDetail(contractId: String?, subscriber: DisposableSubscriber<ContractDetailBean>) {
        // A null id is sent as an empty string rather than failing here.
        service.getContractDetailById(contractId ?: "")
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getDeleteContract(financeId: String, approveId: String, subscriber: DisposableSubscriber<Boolean>) {
        // The fixed third argument 8 is sent with every delete request.
        service.requestDeleteFinnancial(financeId, approveId, 8)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun requestUrge(financeId: String, approveType: String, approveId: String, subscriber: DisposableSubscriber<Boolean>) {
        // The urge parameters go out as one map of finance_id, approve_type and approve_id.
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
}

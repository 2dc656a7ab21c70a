/*
 * Implements the stamp detail operations over FinanceService. Every method builds a request,
 * passes it through RetryFilterFun, a map step and SchedulersTransformer in that order, and then
 * subscribes the caller's subscriber, so disposal stays with the caller.
 */
package com.sysator.cicada.tools.finance.stamp.detail

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.tools.finance.list.StampDetailBean

import io.reactivex.subscribers.DisposableSubscriber

class StampDetailModule : IStampDetailModule {

    /**
     * Created once per module instance and shared by all three calls.
     */
    private val service = ServiceFactory.create(FinanceService::class.java)

    override fun getStampDetail(stampId: String, subscriber: DisposableSubscriber<StampDetailBean>) {
        service.getStampDetailById(stampId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getDeleteContract(financeId: String, approveId: String, subscriber: DisposableSubscriber<Boolean>) {
        // The third argument is fixed at 6 for every revoke; only the two ids come from the
        // caller.
        service.requestDeleteFinnancial(financeId, approveId, 6)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun requestUrge(financeId: String, approveType: String, approveId: String, subscriber: DisposableSubscriber<Boolean>) {
        // The three values travel as one map under the keys finance_id, approve_type and
        // approve_id.
        service.requestUrge(hashMapOf("finance_id" to financeId, "approve_type" to approveType, "approve_id" to approveId))
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

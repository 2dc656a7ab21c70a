/*
 * Wraps three finance requests: loading a pay detail, deleting a contract and sending an urge.
 * Every method builds the same chain on the shared service: the service call, retryWhen with
 * RetryFilterFun, a map to the result type, SchedulersTransformer, then subscription by the
 * caller's subscriber. Results and errors go only to that subscriber, and the module keeps no
 * per-request state.
 */
package com.sysator.cicada.tools.finance.pay.detail

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.tools.finance.list.PayDetailBean

import io.reactivex.subscribers.DisposableSubscriber

class PayDetailModule : IPayDetailModule {

    /**
     * Created once per module instance and reused by all three requests.
     */
    private val service = ServiceFactory.create(FinanceService::class.java)

    override fun getPayDetail(payId: String, subscriber: DisposableSubscriber<PayDetailBean>) {
        service.getPayDetailById(payId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getDeleteContract(financeId: String,
                                   approveId: String,
                                   subscriber: DisposableSubscriber<Boolean>) {
        // The third argument is passed as a fixed literal; HttpCodeBooleanFun turns the response
        // into the Boolean the subscriber expects.
        service.requestDeleteFinnancial(financeId, approveId, 10)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestUrge(financeId: String,
                             approveType: String,
                             approveId: String,
                             subscriber: DisposableSubscriber<Boolean>) {
        // The fields go in one map keyed by snake_case names rather than as separate arguments.
        service.requestUrge(hashMapOf<String, Any?>("finance_id" to financeId,
                "approve_type" to approveType,
                "approve_id" to approveId))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun ())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

/*
 * Declares the data calls for one pay detail: loading it by id, sending an urge for its approval
 * and deleting it. Each call returns nothing and delivers its result or error to the caller's
 * DisposableSubscriber.
 */
package com.sysator.cicada.tools.finance.pay.detail

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.tools.finance.list.PayDetailBean

import io.reactivex.subscribers.DisposableSubscriber

interface IPayDetailModule : BaseModule {

    fun getPayDetail(
        payId: String,
        subscriber: DisposableSubscriber<PayDetailBean>
    )

    fun requestUrge(
        financeId:String,
        approveType: String,
        approveId: String,
        subscriber: DisposableSubscriber<Boolean>
    )

    fun getDeleteContract(financeId:String,approveId: String,subscriber: DisposableSubscriber<Boolean>)
}

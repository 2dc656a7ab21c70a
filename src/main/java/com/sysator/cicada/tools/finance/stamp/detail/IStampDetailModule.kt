/*
 * Declares the data operations behind the stamp detail screen: loading one detail by id, revoking
 * a contract and sending an urge, each delivering its result to the caller's subscriber.
 */
package com.sysator.cicada.tools.finance.stamp.detail

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.tools.finance.list.StampDetailBean

import io.reactivex.subscribers.DisposableSubscriber

interface IStampDetailModule : BaseModule {

    /**
     * 获取印章详情
     */
    fun getStampDetail(stampId: String, subscriber: DisposableSubscriber<StampDetailBean>)

    /**
     * 撤销合同
     */
    fun getDeleteContract(financeId: String, approveId: String, subscriber: DisposableSubscriber<Boolean>)

    /**
     * 详情催处理
     */
    fun requestUrge(financeId: String, approveType: String, approveId: String, subscriber: DisposableSubscriber<Boolean>)
}

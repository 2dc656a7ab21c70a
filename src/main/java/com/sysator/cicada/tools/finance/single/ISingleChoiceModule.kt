/*
 * Declares one loader for each option category a single-choice list can show. No loader returns
 * anything; each one delivers a List<SingleItemBean> through the subscriber it is given. The
 * caller chooses the loader and owns the subscriber.
 */
package com.sysator.cicada.tools.finance.single

import com.sysator.cicada.base.mvp.BaseModule

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 提供策略 业务层
 */
interface ISingleChoiceModule : BaseModule {

    /**
     * Loads customer tag options. Like every loader here, it reports failures through the
     * subscriber's onError rather than by throwing.
     */
    fun loadCustomerTag(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //开发客户状态
    fun loadDevelopCustomerType(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //签约客户状态
    fun loadSigningCustomerType(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //记录行为
    fun loadRecordType(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //自定义首次
    fun loadPaymentList(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //自定义其他支付方式
    fun loadPaymentList2(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //收款类型
    fun loadReceiptType(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //支出类型
    fun loadPayType(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //代理模式
    fun loadAgencyModeList(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //发票类型
    fun loadInvoiceType(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //付款方式
    fun loadPay(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //业务类型
    fun loadProjectType(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //时限
   fun loadTimeType(subscriber: DisposableSubscriber<List<SingleItemBean>>)

    //用章类型
    fun loadStampTypeList(subscriber: DisposableSubscriber<List<SingleItemBean>>)
}

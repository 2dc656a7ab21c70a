/*
 * Declares the data calls behind the receipt detail screen: loading one receipt, and sending an
 * urge or a delete request, each delivering its result to a passed DisposableSubscriber.
 */
package com.sysator.cicada.tools.finance.receipt.detail

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.tools.finance.list.ReceiptDetailBean
import io.reactivex.subscribers.DisposableSubscriber

interface IReceiptModule : BaseModule {

    fun getReceiptDetail(receiptId: String, subscriber: DisposableSubscriber<ReceiptDetailBean>)

    fun requestUrge(financeId: String, approveType: String, approveId: String, subscriber: DisposableSubscriber<Boolean>)

    fun getDeleteContract(financeId: String,approveId:String,subscriber: DisposableSubscriber<Boolean>)
}

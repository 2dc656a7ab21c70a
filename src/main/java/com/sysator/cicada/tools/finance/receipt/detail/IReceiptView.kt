/*
 * Callbacks through which the presenter delivers a loaded receipt and reports urge and delete
 * success.
 */
package com.sysator.cicada.tools.finance.receipt.detail

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.finance.list.ReceiptDetailBean

interface IReceiptView : BaseView {

    fun showReceiptDetail(receiptBean: ReceiptDetailBean)

    fun responseUrge()

    fun deleteContractSuccess()


}

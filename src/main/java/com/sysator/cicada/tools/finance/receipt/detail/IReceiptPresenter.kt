/*
 * Actions the detail screen forwards to its presenter: urging an approval and deleting the
 * receipt.
 */
package com.sysator.cicada.tools.finance.receipt.detail

import com.sysator.cicada.base.mvp.BasePresenter

interface IReceiptPresenter : BasePresenter {

    fun requestUrge(financeId: String, approveType: String, approveId: String)
    fun requestDeleteContract(financeId: String,approveId: String)
}

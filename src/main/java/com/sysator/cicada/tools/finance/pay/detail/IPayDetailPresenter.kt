/*
 * Declares the user actions the detail screen hands to its presenter: urging an approval and
 * deleting the record.
 */
package com.sysator.cicada.tools.finance.pay.detail

import com.sysator.cicada.base.mvp.BasePresenter

interface IPayDetailPresenter : BasePresenter {

    fun requestUrge(
        financeId: String,
        approveType: String,
        approveId: String
    )
    fun requestDeleteContract(financeId: String, approveId:String)
}

/*
 * Declares the callbacks the presenter uses to pass loaded detail, urge success and delete success
 * back to the screen.
 */
package com.sysator.cicada.tools.finance.pay.detail

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.finance.list.PayDetailBean

interface IPayDetailView :BaseView {

    fun showPayDetail(payDetailBean: PayDetailBean)

    fun responseUrge()
    fun deleteContractSuccess()

}

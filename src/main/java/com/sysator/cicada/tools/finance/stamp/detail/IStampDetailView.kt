/*
 * Callbacks the stamp detail presenter drives: showing a loaded detail and reporting that a revoke
 * or an urge succeeded.
 */
package com.sysator.cicada.tools.finance.stamp.detail

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.finance.list.StampDetailBean

interface IStampDetailView : BaseView {

    fun showDetail(stampBean: StampDetailBean?)

    /**
     * 撤销合同成功
     */
    fun deleteContractSuccess()

    /**
     * 提醒处理成功
     */
    fun responseUrge()

}

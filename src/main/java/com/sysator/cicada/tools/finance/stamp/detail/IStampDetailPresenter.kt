/*
 * Declares the actions the stamp detail view can ask of its presenter: revoking a contract and
 * sending an urge.
 */
package com.sysator.cicada.tools.finance.stamp.detail

import com.sysator.cicada.base.mvp.BasePresenter

interface IStampDetailPresenter : BasePresenter {

    /**
     * 撤销合同
     */
    fun requestDeleteContract(financeId: String, approveId: String)

    /**
     * 提醒处理
     */
    fun requestUrge(financeId: String, approveType: String, approveId: String)
}

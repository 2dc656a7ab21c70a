/*
 * Actions the detail view can trigger: urging an approval and deleting, both keyed by finance id
 * and approve id.
 */
package com.sysator.cicada.tools.finance.invoice.detail

import com.sysator.cicada.base.mvp.BasePresenter

interface IInvoiceDetailPresenter : BasePresenter{

    /**
     * 请求催办
     */
    fun requestUrge(financeId: String, approveType: String, approveId: String)

    /**
     * 请求删除合同
     */
    fun requestDeleteContract(financeId: String, approveId: String)
}

/*
 * Callbacks the presenter drives on the detail screen: rendering the loaded invoice, confirming an
 * urge was sent, and reporting a finished delete.
 */
package com.sysator.cicada.tools.finance.invoice.detail

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.finance.list.InvoiceDetailBean

interface IInvoiceDetailView : BaseView {

    /**
     * 显示发票详情
     */
    fun showInvoiceDetail(invoiceBean: InvoiceDetailBean)

    /**
     * 响应催办
     */
    fun responseUrge()

    /**
     * 删除成功
     */
    fun deleteContractSuccess()
}

/*
 * Declares the callbacks the invoice edit presenter uses to update the screen: title, approval
 * flag, invoice data, per-file upload results and successful creation.
 */
package com.sysator.cicada.tools.finance.invoice.create

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.finance.invoice.InvoiceBean

interface IInvoiceEditView : BaseView {
    fun showTitle(title: String)
    fun showUseApproval(useApproval: Boolean)
    fun handleUploadFile(file: FileBean)
    fun showCreateSuccess()
    fun showInvoiceBean(initInvoiceBean: InvoiceBean)
    fun showUploadFailed(file: FileBean)
}

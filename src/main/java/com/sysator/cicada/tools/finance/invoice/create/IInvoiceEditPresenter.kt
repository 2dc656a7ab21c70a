/*
 * Declares what the invoice edit screen asks of its presenter: approval checks for a project,
 * edit-mode and change detection, submitting an invoice, and uploading files for a project.
 */
package com.sysator.cicada.tools.finance.invoice.create

import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.finance.invoice.InvoiceBean

interface IInvoiceEditPresenter : BasePresenter {

    fun checkUseApproval(projectId: String, invoiceBean: InvoiceBean?)

    fun isEditStatus(): Boolean

    fun isInvoiceChanged(invoiceBean: InvoiceBean): Boolean

    fun onCreate(invoiceBean: InvoiceBean)

    fun onUploadFile(projectId: String, files: ArrayList<FileBean>?)
}

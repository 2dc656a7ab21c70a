/*
 * Forwards the confirmation dialog's values to the activity's presenter, with the parent's content
 * bean and finance type. It is installed for both INVOICE and PAY records, so its first argument
 * is not always an invoice number.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

class FinanceOperateCallbackInvoice(private val parent: FinanceOperateClickHandler) :
    ((String?, String?, String?, ArrayList<String>?) -> Unit) {
    override fun invoke(
        invoiceNumber: String?,
        rule: String?,
        description: String?,
        importantFiles: ArrayList<String>?
    ) {
        parent.activity.presenter.passFinanceOperate(
            invoiceNumber,
            rule,
            description,
            importantFiles,
            parent.financeContentBean,
            parent.activity.financeType
        )
    }
}

/*
 * Holds the editable values of an invoice, including its header details and linked incomes. Every
 * property is mutable and starts as null.
 */
package com.sysator.cicada.cooperate.entity

import java.util.ArrayList

class EditFinanceInvoiceBean {
    var approveProcessId: String? = null
    var amount: String? = null
    var headAddress: String? = null
    var headBank: String? = null
    var invoiceId: String? = null
    var headBankNo: String? = null
    var headTelephone: String? = null
    var remark: String? = null
    var customerName: String? = null
    var deleteFiles: ArrayList<String>? = null
    var headName: String? = null
    /**
     * headType and invoiceType are the only Int fields, while amount stays a string.
     */
    var headType: Int? = null
    var headTaxNo: String? = null
    var incomes: ArrayList<String>? = null
    var invoiceNo: String? = null
    var invoiceType: Int? = null
    var newFiles: ArrayList<String>? = null
    var projectId: String? = null
    var contact: String? = null
}

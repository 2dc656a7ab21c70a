package com.sysator.cicada.cooperate.entity

import java.util.ArrayList

/**
 * Income (收款) detail. Every field is nullable and defaults to null, like its siblings.
 */
data class FinanceIncomeDetail(
    var incomeId: String? = null,
    var incomeType: String? = null,
    var incomeTypeId: String? = null,
    var incomeName: String? = null,
    var amount: String? = null,
    var payType: Int? = null,
    var bankName: String? = null,
    var bankAccount: String? = null,
    var bankSn: String? = null,
    var incomeTime: String? = null,
    var ctime: String? = null,
    var invoices: ArrayList<FinanceInvoiceDetail>? = null,
    var showTitle: Boolean = false
) : FinanceDetail() {
    /**
     * Name of payType; null gives null.
     */
    val payType_2: String?
        get() = payType?.let { getPayTypeName(it) }
}

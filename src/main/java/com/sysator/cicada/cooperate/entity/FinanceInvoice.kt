package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.utils.StringUtils

/**
 * An invoice in the finance lists; its name is the invoice type, as in FinanceInvoiceDetail.
 */
data class FinanceInvoice(
    val amount: String? = null,
    val invoiceId: String? = null,
    val invoiceType: Int? = null
) : FinanceItem() {
    override val name: String get() = FinanceInvoiceDetail(invoiceType = invoiceType).getInvoiceTypeName()

    override val value: String get() = "金额：" + StringUtils.formatAmount2String(amount)

    override val type: ProjectFinanceFragment.FinanceType get() = ProjectFinanceFragment.FinanceType.INVOICE

    override val id: String get() = invoiceId ?: ""
}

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
    override fun getName(): String = FinanceInvoiceDetail(invoiceType = invoiceType).getInvoiceTypeName()

    override fun getValue(): String = "金额：" + StringUtils.formatAmount2String(amount)

    override fun getType(): ProjectFinanceFragment.FinanceType = ProjectFinanceFragment.FinanceType.INVOICE

    override fun getId(): String = invoiceId ?: ""
}

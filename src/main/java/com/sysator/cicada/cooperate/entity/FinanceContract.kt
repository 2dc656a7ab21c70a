/*
 * Adapts a contract record to FinanceItem: a null name or id becomes an empty string, and the type
 * is always CONTRACT.
 */
package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.utils.StringUtils

data class FinanceContract(
    val amount: String? = null,
    val contractId: String? = null,
    val contractName: String? = null
) : FinanceItem() {
    override val name: String get() {
        return contractName ?: ""
    }

    /**
     * The amount is passed to formatAmount2String even when null, so how null shows depends on
     * that method.
     */
    override val value: String get() {
        return "合同金额：${StringUtils.formatAmount2String(amount)}"
    }

    override val type: ProjectFinanceFragment.FinanceType get() {
        return ProjectFinanceFragment.FinanceType.CONTRACT
    }

    override val id: String get() {
        return contractId ?: ""
    }
}

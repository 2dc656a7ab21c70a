package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.utils.StringUtils

data class FinanceContract(
    val amount: String? = null,
    val contractId: String? = null,
    val contractName: String? = null
) : FinanceItem() {
    /**
     * A missing contract name or id yields an empty string, never null.
     */
    override fun getName(): String {
        return contractName ?: ""
    }

    /**
     * The raw amount goes to StringUtils unchanged, even when null.
     */
    override fun getValue(): String {
        return "合同金额：${StringUtils.formatAmount2String(amount)}"
    }

    override fun getType(): ProjectFinanceFragment.FinanceType {
        return ProjectFinanceFragment.FinanceType.CONTRACT
    }

    override fun getId(): String {
        return contractId ?: ""
    }
}

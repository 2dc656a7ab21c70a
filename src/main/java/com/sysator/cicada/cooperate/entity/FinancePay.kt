/*
 * Adapts a payment record to a FinanceItem row, turning its nullable fields into non-null display
 * strings of type PAY.
 */
package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.utils.StringUtils

data class FinancePay(
    val amount:String?=null,
    val expenditureId:String?=null,
    val expenditureName:String?=null,

):FinanceItem(){
    /**
     * A null expenditureName yields an empty string, as id does for expenditureId.
     */
    override val name: String get() {
        return  expenditureName ?: ""
    }

    override val value: String get() {
        // The amount is formatted by StringUtils.formatAmount2String and placed after a fixed
        // label.
        return "金额："+StringUtils.formatAmount2String(amount)
    }

    override val type: ProjectFinanceFragment.FinanceType get() {
        return ProjectFinanceFragment.FinanceType.PAY
    }

    override val id: String get() {
        return expenditureId ?: ""
    }
}

/*
 * Adapts one income detail row to FinanceItem by deriving name, value, type and id from its raw
 * fields.
 */
package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment.FinanceType
import com.sysator.cicada.utils.StringUtils

data class FinanceIncome(
    val amount: String? = null,//	String	金额
    val incomeId: String? = null,//	String	盖章/开票/收款/付款明细id
    val payType: Int? = null,//	Int	支付方式 1：转账、2：现金、3：支票 4：汇票、5：支付宝、6：微信、7：刷卡、8：其他
    var incomeName: String? = null,
) : FinanceItem() {
    /**
     * Same 1 to 8 mapping as getPayTypeName; a null or unknown payType gives an empty name.
     */
    override val name: String
        get() = when (payType) {
            1 -> "转账"
            2 -> "现金"
            3 -> "支票"
            4 -> "汇票"
            5 -> "支付宝"
            6 -> "微信"
            7 -> "刷卡"
            8 -> "其他"
            else -> ""
        }

    /**
     * Passes amount to StringUtils.formatAmount2String even when it is null.
     */
    override val value: String
        get() = "金额：${StringUtils.formatAmount2String(amount)}"

    override val type: FinanceType
        get() = FinanceType.INCOME

    /**
     * A null incomeId becomes an empty string, so id is never null.
     */
    override val id: String
        get() = incomeId ?: ""
}

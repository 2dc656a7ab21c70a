/*
 * Declares the rule-screen presenter. Its only additions are four string keys, one for each
 * calculator kind: deadline, delay interest, penal sum and lawsuit fee.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BasePresenter

interface ICalculateRulePresenter : BasePresenter {
    companion object {
        const val CALCULATOR_DEADLINE: String = "deadline"
        const val CALCULATOR_DELAY_INTEREST: String = "delay_interest"
        const val CALCULATOR_PENAL_SUM: String = "penal_sum"
        const val CALCULATOR_LAWSUIT_FEE: String = "lawsuit_fee"
    }
}

/*
 * Presenter contract for the loan input screen. The view reports each user choice through the
 * setting and selection callbacks, and the presenter keeps these as its current state. The getters
 * read that state back, getNewestLPR loads the reference rate, and onCalculate submits the
 * collected values.
 */
package com.sysator.cicada.tools.calculator.loaninterest.input

import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.tools.calculator.loaninterest.LoanType
import com.sysator.cicada.tools.calculator.loaninterest.PaymentMethod
import com.sysator.cicada.tools.calculator.loaninterest.Rate

interface ILoanInterestPresenter : BasePresenter {
    fun onCommercialLPRBasePointSetting(basePoint: String)
    fun onYearSelected(year: String)
    fun onLoanTypeSelected(loanType: LoanType)
    fun onPaymentMethodSelected(paymentMethod: PaymentMethod)
    fun onFundAmountSetting(fundAmount: String)
    fun onCommercialAmountSetting(commercialAmount: String)
    fun onCommercialRateSelected(rate: Rate)
    fun onFundRateSelected(rate: Rate)
    fun getNewestLPR()
    fun onCalculate()
    fun getCurrentLoanType(): LoanType
    fun getCurrentYear(): String
    fun getCurrentCommercialRate(): Rate
    fun getCurrentFundRate(): Rate
}

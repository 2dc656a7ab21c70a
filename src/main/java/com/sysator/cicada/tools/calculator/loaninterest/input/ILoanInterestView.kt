/*
 * View contract driven by the presenter: it shows a possibly null LPR, redraws the current inputs,
 * and opens the result screen with the input and the result.
 */
package com.sysator.cicada.tools.calculator.loaninterest.input

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterest
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterestResult
import com.sysator.cicada.tools.calculator.penalsum.NewestLPR

interface ILoanInterestView :BaseView{
    fun showNewestLPR(newestLPR: NewestLPR?)
    fun showLoanInterest(loan: LoanInterest)
    fun openResultActivity(loanInterest: LoanInterest,result: LoanInterestResult)
}

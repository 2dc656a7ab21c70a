package com.sysator.cicada.tools.calculator.loaninterest.output

import com.sysator.cicada.tools.calculator.CalculateResultContract

/**
 * Output-Presenter of LoanInterest
 */
interface ILoanInterestResultPresenter : CalculateResultContract.Presenter

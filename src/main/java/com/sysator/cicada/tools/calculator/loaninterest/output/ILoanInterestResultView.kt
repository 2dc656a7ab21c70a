package com.sysator.cicada.tools.calculator.loaninterest.output

import com.sysator.cicada.tools.calculator.CalculateResultContract

/**
 * Output-View contract of LoanInterest
 */
interface ILoanInterestResultView : CalculateResultContract.View

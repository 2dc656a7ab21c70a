package com.sysator.cicada.tools.calculator.loaninterest.output

import com.sysator.cicada.tools.calculator.CalculateResultContract

/**
 * Output-Module of LoanInterest
 */
interface ILoanInterestResultModule : CalculateResultContract.Module

package com.sysator.cicada.tools.calculator.loaninterest.output

/**
 * Output-Module of LoanInterest
 */
class LoanInterestResultModule : ILoanInterestResultModule

/*
 * Model contract for the loan input screen: it fetches the newest LPR and submits a loan for
 * calculation, and each call delivers its result asynchronously to the given subscriber.
 */
package com.sysator.cicada.tools.calculator.loaninterest.input

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterest
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterestResult
import com.sysator.cicada.tools.calculator.penalsum.NewestLPR

import io.reactivex.subscribers.DisposableSubscriber

interface ILoanInterestModule : BaseModule {
    fun getNewestLPR(subscriber: DisposableSubscriber<NewestLPR>)
    fun calculate(loanInterest: LoanInterest, subscriber: DisposableSubscriber<LoanInterestResult>)
}

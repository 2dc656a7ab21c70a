/*
 * Declares the model-side call that sends a penalty-sum request and delivers the parsed result to
 * the given subscriber.
 */
package com.sysator.cicada.tools.calculator.penalsum.input

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.tools.calculator.penalsum.PenalSum
import com.sysator.cicada.tools.calculator.penalsum.PenalSumResult

import io.reactivex.subscribers.DisposableSubscriber

interface IPenalSumInputModule : BaseModule {
    fun calculate(penalSum: PenalSum, apply: DisposableSubscriber<PenalSumResult>)
}

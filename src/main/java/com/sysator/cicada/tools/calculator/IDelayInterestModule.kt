/*
 * Computes a DelayInterestResult from a DelayInterestRequest and delivers it to the given
 * subscriber.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BaseModule
import io.reactivex.subscribers.DisposableSubscriber

interface IDelayInterestModule : BaseModule {
    fun calculate(request: DelayInterestRequest, subscriber: DisposableSubscriber<DelayInterestResult>)
}

/*
 * Turns a type code and start time into a DeadlineResult. It also reports a Boolean from
 * canUseNextYear. Both results arrive through subscribers.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BaseModule
import io.reactivex.subscribers.DisposableSubscriber

interface IDeadlineModule : BaseModule {
    fun calculate(type: Int, startTime: CharSequence, subscriber: DisposableSubscriber<DeadlineResult>)
    fun canUseNextYear(subscriber: DisposableSubscriber<Boolean>)
}

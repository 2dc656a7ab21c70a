/*
 * Loads rule text for a subject string and delivers it as a String to the given subscriber.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BaseModule
import io.reactivex.subscribers.DisposableSubscriber

interface ICalculateRuleModule : BaseModule {
    fun getDeadlineCalculateRule(subject: String, subscriber: DisposableSubscriber<String>)
}

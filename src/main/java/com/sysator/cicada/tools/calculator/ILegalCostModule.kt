/*
 * Computes a LegalCostResult from a LegalCostInfo and delivers it to the given subscriber.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BaseModule
import io.reactivex.subscribers.DisposableSubscriber

/**
 * 律师费计算器 Module
 */
interface ILegalCostModule : BaseModule {
    fun calculate(legalCostInfo: LegalCostInfo, subscriber: DisposableSubscriber<LegalCostResult>)
}

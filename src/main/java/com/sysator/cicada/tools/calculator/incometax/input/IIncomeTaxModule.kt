/*
 * Contract for running an income tax calculation, where the caller supplies the form and a
 * subscriber that receives the IncomeTaxResult.
 */
package com.sysator.cicada.tools.calculator.incometax.input

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.tools.calculator.incometax.IncomeTax
import com.sysator.cicada.tools.calculator.incometax.IncomeTaxResult

import io.reactivex.subscribers.DisposableSubscriber

interface IIncomeTaxModule :BaseModule{
    fun calculate(incomeTax: IncomeTax, subscriber: DisposableSubscriber<IncomeTaxResult>)
}

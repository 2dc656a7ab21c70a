/*
 * Contract for the model that computes an agency fee from a form and delivers the result through
 * the given RxJava subscriber.
 */
package com.sysator.cicada.tools.calculator.agencyfee.input

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFee
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFeeResult

import io.reactivex.subscribers.DisposableSubscriber

interface IAgencyFeeModule : BaseModule{
    fun calculate(agencyFee: AgencyFee, subscriber: DisposableSubscriber<AgencyFeeResult>)
}

/*
 * Declares what the delay-interest presenter can show. This covers each input field, the chosen
 * Int-String-String rate triple, the finished request with its result, and a limited date picker
 * that carries a Boolean requestCode.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BaseView
import org.joda.time.DateTime

interface IDelayInterestView : BaseView {
    fun showDebt(debt: String)
    fun showNormal(normal: String)
    fun showRate(rate: Triple<Int, String, String>)
    fun showContractRate(rate: String)
    fun showStartTime(startTime: String)
    fun showEndTime(endTime: String)
    fun showCalculateComplete(request: DelayInterestRequest, result: DelayInterestResult)
    fun openDatePicker(min: DateTime, max: DateTime, defaultDate: DateTime, requestCode: Boolean)
}

/*
 * Declares the delay-interest input presenter. Each field edit arrives through its own callback,
 * onCalculate starts the computation, and getRequest returns the request as built so far.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BasePresenter

interface IDelayInterestPresenter : BasePresenter {
    fun onDebtChanged(debt: String)
    fun onOpenDatePicker(requestCode: Boolean)
    fun onNormallyChanged(normally: String)
    fun getRateTypeList(): List<Triple<Int, String, String>>
    fun onRateChanged(rate: Triple<Int, String, String>)
    fun onContractRateChanged(rate: String)
    fun onStartTimeChanged(startTime: String)
    fun onEndTimeChanged(endTime: String)
    fun onCalculate()
    fun getRequest(): DelayInterestRequest
}

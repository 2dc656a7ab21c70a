/*
 * Declares the presenter's handler for each input-form change and for the calculate action, plus
 * read access to the current rate type.
 */
package com.sysator.cicada.tools.calculator.penalsum.input

import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.tools.calculator.penalsum.Rate

import org.joda.time.DateTime

interface IPenalSumInputPresenter : BasePresenter {
    fun onCalculate()
    fun onSubjectSetting(subject: String)
    fun onEndTimeSelected(endTime: DateTime)
    fun onStartTimeSelected(startTime: DateTime)
    fun onRateValueSetting(rateValue: String)
    fun onRateTypeSelected(rateType: Rate)
    val rateType: Rate?
}

/*
 * Declares what the input screen must do: redraw the form from a PenalSum and open the result
 * screen with the request and its result.
 */
package com.sysator.cicada.tools.calculator.penalsum.input

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.calculator.penalsum.PenalSum
import com.sysator.cicada.tools.calculator.penalsum.PenalSumResult

interface IPenalSumInputView : BaseView {
    fun showPenalSum(penalSum: PenalSum)
    fun openPenalSumResultActivity(request: PenalSum, result: PenalSumResult)
}

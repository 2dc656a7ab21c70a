/*
 * Contract that lets the presenter redraw the form from an IncomeTax and open the result screen
 * with a computed result.
 */
package com.sysator.cicada.tools.calculator.incometax.input

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.calculator.incometax.IncomeTax
import com.sysator.cicada.tools.calculator.incometax.IncomeTaxResult

interface IIncomeTaxView: BaseView {
    fun showIncomeTax(incomeTax: IncomeTax)
    fun openResultActivity(incomeTax: IncomeTax , incomeTaxResult : IncomeTaxResult)
}

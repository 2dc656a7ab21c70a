/*
 * Shows the chosen other option, the finished result, and case info together with a create flag.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BaseView

/**
 * 律师费计算器 View
 */
interface ILegalCostView : BaseView {
    fun showOther(it: Pair<Int, String>)
    fun showCalculateComplete(t: LegalCostResult)
    fun showLegalCostInfo(legalCostInfo: LegalCostInfo, create: Boolean)
}

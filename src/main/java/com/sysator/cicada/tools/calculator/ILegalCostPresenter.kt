/*
 * Receives the view's choices: the asset flag, the case type and an Int-String "other" option. It
 * supplies the case-type and option lists, and starts a calculation from an amount string and a
 * method flag.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BasePresenter

/**
 * 律师费计算器 Presenter
 */
interface ILegalCostPresenter : BasePresenter {
    fun getLegalCostInfo(): LegalCostInfo
    fun onWhetherAssetChanged(hasPro: Boolean)
    fun onCaseTypeSelected(caseType: LegalCostInfo)
    fun getOthers(): List<Pair<Int, String>>
    fun onOtherSelected(other: Pair<Int, String>)
    fun getCaseTypeList(): List<LegalCostInfo>
    fun onCalculate(amount: String, legalCostMethod: Boolean)
}

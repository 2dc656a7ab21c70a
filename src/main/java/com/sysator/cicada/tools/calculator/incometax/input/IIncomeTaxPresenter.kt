/*
 * Contract for the income tax input presenter. The view reports each field edit and selection
 * through the on-methods, reads the current and available income types, and forwards activity
 * results through onResult.
 */
package com.sysator.cicada.tools.calculator.incometax.input

import android.content.Intent

import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.tools.calculator.incometax.IncomeType

interface IIncomeTaxPresenter :BasePresenter {
    fun getIncomeType(): IncomeType
    fun getIncomeTypes() :  List<IncomeType>
    fun onIncomeTypeSelected(incomeType: IncomeType)
    fun onCalMethodSelected(calMethod: Int)
    fun onIncomeSetting(income : String)
    fun onEditSocialSecuritySetting(socialSecurity : String)
    fun onFreeAmountSetting(freeAmount : String )
    fun onCalculate()

    fun onResult(requestCode: Int, resultCode: Int, data: Intent?)
}

/*
 * Contract through which the input screen reports user edits and returned activity results to the
 * presenter. It also reads back the chosen location and starts the fee calculation.
 */
package com.sysator.cicada.tools.calculator.agencyfee.input

import android.content.Intent

import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.tools.calculator.CaseType
import com.sysator.cicada.tools.calculator.agencyfee.Location

interface IAgencyFeePresenter :BasePresenter{
    fun setCurrentLocation(location: String)
    fun onCaseTypeSelected(caseType: CaseType)
    fun onAssetSelected(asset: Boolean)
    fun onAmountSetting(amount: String)
    fun onResult(requestCode: Int, responseCode: Int, data: Intent?)
    fun getCurrentLocation(): Location
    fun onCalculate()
}

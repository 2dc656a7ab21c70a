/*
 * Contract the presenter uses to redraw the form, to have the screen obtain a location, and to
 * open the result screen.
 */
package com.sysator.cicada.tools.calculator.agencyfee.input

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFee
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFeeResult

interface IAgencyFeeView : BaseView {
    fun showAgencyFee(agencyFee: AgencyFee)
    fun requestLocation()
    fun openResultActivity(agencyFee: AgencyFee, agencyFeeResult: AgencyFeeResult)
}

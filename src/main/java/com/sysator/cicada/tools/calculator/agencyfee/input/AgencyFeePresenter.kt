/*
 * Keeps one mutable AgencyFee form for the input screen. Each user edit or returned activity
 * result is applied to the form, and the view is redrawn with showAgencyFee after every change.
 * subscribe restores default values and fills in the location from AgencyFee.CURRENT_LOCATION, or
 * asks the view to request one when that is null. onCalculate hands the form to the module and
 * opens the result screen when onNext delivers a result.
 */
package com.sysator.cicada.tools.calculator.agencyfee.input

import android.app.Activity
import android.content.Intent

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.calculator.CaseType
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFee
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFeeResult
import com.sysator.cicada.tools.calculator.agencyfee.Location

class AgencyFeePresenter(view: IAgencyFeeView, module: IAgencyFeeModule) :
    BasePresenterImpl<IAgencyFeeView, IAgencyFeeModule>(view, module), IAgencyFeePresenter {
    private var agencyFee = AgencyFee()
    override fun subscribe() {
        val defaultAgencyFee = AgencyFee()
        // The reset is decided by equality against a fresh default, so any earlier edits are
        // dropped on each subscribe, including the rerun for request code 2.
        if(agencyFee !=defaultAgencyFee){
            agencyFee = defaultAgencyFee.copy()
        }
        if (AgencyFee.CURRENT_LOCATION == null) {
            view.requestLocation()
            view.showAgencyFee(agencyFee)
        } else {
            agencyFee.location = AgencyFee.CURRENT_LOCATION?:AgencyFee.NO_LOCATION
            view.showAgencyFee(agencyFee)
        }
    }

    override fun setCurrentLocation(location: String) {
        // Searches every list of locations by name and takes the first match. A name that is not
        // found falls back to NO_LOCATION.
        agencyFee.location =
            Location.getLocations().values.flatMap { it }
                .firstOrNull { it.name == location }
                ?: AgencyFee.NO_LOCATION

        view.showAgencyFee(agencyFee)
    }

    override fun onCaseTypeSelected(caseType: CaseType) {
        if (agencyFee.caseType == null || agencyFee.caseType!!.id != caseType.id) {
            // The new copy keeps status false only when the previous case type had status false.
            // With no previous case type, status becomes true.
            agencyFee.caseType = caseType.copy(status = agencyFee.caseType?.status != false)
            view.showAgencyFee(agencyFee)
        }
    }

    override fun onAssetSelected(asset: Boolean) {
        // Ignored until a case type has been chosen.
        if (agencyFee.caseType != null && agencyFee.caseType!!.status != asset) {
            agencyFee.caseType!!.status = asset
            view.showAgencyFee(agencyFee)
        }
    }

    override fun onAmountSetting(amount: String) {
        if (agencyFee.amount != amount) {
            agencyFee.amount = amount
            view.showAgencyFee(agencyFee)
        }
    }

    override fun onResult(requestCode: Int, responseCode: Int, data: Intent?) {
        if (responseCode != Activity.RESULT_OK) return

        when (requestCode) {
            1 -> {
                val location = data?.getParcelableExtra<Location>("location")
                if (location != null) {
                    agencyFee.location = location
                    view.showAgencyFee(agencyFee)
                }
            }
            2 -> {
                subscribe() //再次执行初始化操作
            }
            else -> {}
        }
    }


    override fun onCalculate() {
        // The subscriber keeps the object submitted here, even if a later subscribe replaces the
        // field.
        val agencyFee = this.agencyFee
        val subscriber = object : DisposableSubscriberAdapter<AgencyFeeResult>(view) {
            override fun onNext(t: AgencyFeeResult) {
                // Pairs the result with the form object that was submitted for calculation.
                view.openResultActivity(agencyFee,t)
            }
        }
        addDisposable(subscriber)
        module.calculate(agencyFee,subscriber)
    }

    override fun getCurrentLocation(): Location {
        return agencyFee.location
    }
}

/*
 * Asks the module for cities and passes each emitted list to the view, together with the caller's
 * isProvince flag unchanged.
 */
package com.sysator.cicada.dialog

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CityReqVO
import com.sysator.cicada.bean.CityVO

class SelectCityPresenter(view: SelectCityContract.View, module: SelectCityContract.Module) : BasePresenterImpl<SelectCityContract.View, SelectCityContract.Module>(view, module), SelectCityContract.Presenter {

    /**
     * There is nothing to start when the presenter is subscribed.
     */
    override fun subscribe() {
    }

    override fun loadCity(reqVO: CityReqVO, isProvince: Boolean) {
        // Only onNext is overridden here, so errors and completion follow
        // DisposableSubscriberAdapter's own handling, which is built with the view and false.
        module.loadCity(reqVO, object : DisposableSubscriberAdapter<MutableList<CityVO>>(view, false) {
            override fun onNext(t: MutableList<CityVO>) {
                view.setCity(t, isProvince)
            }
        })
    }
}

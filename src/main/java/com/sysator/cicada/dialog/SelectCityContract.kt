/*
 * Declares the city-selection contract. The Presenter's loadCity takes a request and an isProvince
 * flag, the Module delivers the loaded list to a DisposableSubscriberAdapter, and the View
 * receives that list through setCity along with the flag.
 */
package com.sysator.cicada.dialog

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CityReqVO
import com.sysator.cicada.bean.CityVO

interface SelectCityContract {
    interface View : BaseView {
        fun setCity(list: MutableList<CityVO>, isProvince: Boolean)
    }

    interface Module : BaseModule {
        fun loadCity(
            reqVO: CityReqVO,
            subscriber: DisposableSubscriberAdapter<MutableList<CityVO>>
        )
    }

    interface Presenter : BasePresenter {
        fun loadCity(reqVO: CityReqVO, isProvince: Boolean)
    }
}

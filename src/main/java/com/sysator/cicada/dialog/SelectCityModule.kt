/*
 * Fetches a city list from CityService for a province code and a city code, and delivers it to the
 * caller's subscriber. The call goes through RetryFilterFun on retryWhen, then HttpBodyFun and
 * ApiRequestWrapFun in that order, then SchedulersTransformer.
 */
package com.sysator.cicada.dialog

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CityReqVO
import com.sysator.cicada.bean.CityVO
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.CityService

class SelectCityModule : SelectCityContract.Module {

    private val service = ServiceFactory.create(CityService::class.java)

    override fun loadCity(reqVO: CityReqVO, subscriber: DisposableSubscriberAdapter<MutableList<CityVO>>) {
        // retryWhen comes before the maps, so a retry resubscribes to the raw service call, and
        // each map works on the output of the step above it.
        service.getCity(reqVO.proCode, reqVO.cityCode)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

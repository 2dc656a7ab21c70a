/*
 * Sends the settings requests through SettingService and hands each result stream to the
 * subscriber the presenter supplies.
 */
package com.sysator.cicada.setting

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.SysConfigVO
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.SettingService

class SettingModule : SettingContract.Module {
    /**
     * Created once per module from ServiceFactory and shared by both requests.
     */
    private val service = ServiceFactory.create(SettingService::class.java)

    override fun modifyConfigState(vo: SysConfigVO, subscriber: DisposableSubscriberAdapter<Boolean>) {
        // retryWhen sits before the maps, so RetryFilterFun only sees errors from the service call
        // itself; errors raised while mapping go straight to the subscriber. Both methods use this
        // same chain.
        service.modifyConfigState(vo).retryWhen(RetryFilterFun())
                .map(HttpBodyFun()).map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getSysConfig(configType: String?, subscriber: DisposableSubscriberAdapter<List<SysConfigVO>>) {
        service.getSysConfig(configType).retryWhen(RetryFilterFun())
                .map(HttpBodyFun()).map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

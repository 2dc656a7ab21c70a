/*
 * Fetches the trial-registration info from a static JSON config file under
 * ServiceFactory.staticUrl and passes it to the caller's subscriber.
 */
package com.sysator.cicada.login.tryregister

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

class RegisterTryModule : RegisterTryContract.Module {
    /**
     * The service is created on the first load, not when the module is constructed.
     */
    private val toolsService: ToolsService by lazy {
        NetRequestFactory.createToolsService()
    }

    override fun loadRegisterTryInfo(subscriber: DisposableSubscriberAdapter<RegisterTryInfo>) {
        // The stream goes through RetryFilterFun on retry, HttpBodyFun as a map step and
        // SchedulersTransformer before the subscriber receives RegisterTryInfo.
        toolsService.fetchStaticRegisterTryInfo("${ServiceFactory.staticUrl}data-config/common-config.json")
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

/*
 * Fetches the notice list from ToolsService and feeds it to the caller's subscriber. Each call
 * starts a new request, and the caller disposes of it through the subscriber it passed in.
 */
package com.sysator.cicada.tools.lawfirmnotice.list

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.lawfirmnotice.LawFirmNoticeBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

class LawFirmNoticeListModule : LawFirmNoticeListContract.Module {
    /**
     * Created once, when the module is built, and reused for every request.
     */
    private val service: ToolsService = ServiceFactory.create(ToolsService::class.java)

    override fun getLawFirmNotice(
        history: String,
        subscriber: DisposableSubscriber<ArrayList<LawFirmNoticeBean>>
    ) {
        // Because retryWhen sits above map, a retry re-runs the service call, while errors thrown
        // inside HttpBodyFun are not retried.
        service.requestLawFirmNoticeList(history)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

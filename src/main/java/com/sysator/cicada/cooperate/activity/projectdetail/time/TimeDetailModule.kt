/*
 * Performs the network side of the time detail screen through the cooperate-project service. Both
 * the load and the delete pass through the same chain: retry with RetryFilterFun, map through
 * HttpBodyFun and then ApiRequestWrapFun, apply SchedulersTransformer, and finally subscribe the
 * presenter's subscriber, which delivers the result.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.service.CoopProjectService
import com.sysator.cicada.time.details.TimeDetailsBean

class TimeDetailModule : TimeDetailContract.Module {
    /**
     * Created on first use and reused for both requests.
     */
    private val coopProjectService: CoopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    override fun loadTimeDetail(timeId: String, subscriber: DisposableSubscriberAdapter<TimeDetailsBean>) {
        coopProjectService
                .loadTimeDetail(timeId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun deleteTimeId(timeId: String?, subscriber: DisposableSubscriberAdapter<Boolean>) {
        // With a null id no request is made, so the subscriber receives no callback at all.
        timeId?.run {
            val params = hashMapOf<String, Any>()
            val idList = arrayListOf(this)
            // The single id is wrapped in a one-element list under "timing_list".
            params["timing_list"] = idList
            coopProjectService.deleteTime(params).retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map(ApiRequestWrapFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        }
    }
}

/*
 * Sends the timer button's start, stop, continue and cancel actions and the current-timer query to
 * CoopProjectService. Each method builds its parameters, runs the call through retryWhen,
 * HttpBodyFun, a wrap step and SchedulersTransformer, and hands the result to the subscriber given
 * by the presenter. The four actions share EmptyApiResponseWrapFun, while loadExistTime uses
 * ApiRequestWrapFun, since its subscriber expects a CurrentTimeBean.
 */
package com.sysator.cicada.cooperate.activity.timer

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.service.CoopProjectService
import com.sysator.cicada.time.CurrentTimeBean

import java.util.HashMap

class TimerButtonModule : TimerButtonContract.Module {


    /**
     * Created lazily on the first request and shared by all five methods.
     */
    private val coopProjectService: CoopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }
    override fun continueTime(subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        // A fresh map is built per call, so values set by stopTime cannot carry into this request;
        // handle_type 2 is what separates it from stopTime, which posts to the same service
        // method.
        val map = HashMap<String, Int>()
        map["handle_type"] = 2
        map["client_type"] = 3
        coopProjectService.continueTime(map)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }

    override fun stopTime(subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        val map = HashMap<String, Int>()
        map["handle_type"] = 1
        map["client_type"] = 3
        // Also calls coopProjectService.continueTime; handle_type 1 instead of 2 is the only
        // difference in what is sent.
        coopProjectService.continueTime(map)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun cancelTime(subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {

        // No map is built here: the value 3 is passed directly as the single argument.
        coopProjectService.cancelTime(3)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }

    override fun startTime(subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        val map = HashMap<String, Int>()
        // Carries only client_type, with no handle_type.
        map["client_type"] = 3
        coopProjectService.startTime(map)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadExistTime(subscriber: DisposableSubscriberAdapter<CurrentTimeBean>) {
        coopProjectService.loadExistTime()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

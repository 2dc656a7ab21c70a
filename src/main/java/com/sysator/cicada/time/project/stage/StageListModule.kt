/*
 * Fetches a project's stage task list over the network and delivers it, or the error, to the
 * caller's subscriber.
 */
package com.sysator.cicada.time.project.stage

import com.sysator.cicada.cooperate.entity.AdapterSimpleTaskResponse
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer

import io.reactivex.subscribers.DisposableSubscriber

class StageListModule:StageContract.Module {


    override fun getStageList(projectId:String,subscriber: DisposableSubscriber<ArrayList<AdapterSimpleTaskResponse>>) {
        // The request is retried through RetryFilterFun and mapped by HttpBodyFun.
        // SchedulersTransformer is composed last, just before the caller's subscriber is attached,
        // so it applies to the whole chain.
        NetRequestFactory.createCooperateAdapterService()
                .loadProjectStageTaskList(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

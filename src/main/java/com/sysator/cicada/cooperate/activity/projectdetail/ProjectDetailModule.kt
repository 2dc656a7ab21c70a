/*
 * Implements the project detail module's network calls on a cooperate project service that is
 * created lazily. Every method runs the same chain: RetryFilterFun decides retries, HttpBodyFun
 * unwraps the body, then ApiRequestWrapFun handles data results or EmptyApiResponseWrapFun handles
 * results with no data. SchedulersTransformer sets the threads, and the result goes to the
 * caller's subscriber. The methods return nothing, so the caller cancels through the subscriber it
 * passed in.
 */
package com.sysator.cicada.cooperate.activity.projectdetail

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer

class ProjectDetailModule : ProjectDetailContract.Module {

    /**
     * Created on first use and then reused by every call on this instance.
     */
    private val coopProjectService by lazy { NetRequestFactory.createCooperateProjectService() }

    override fun loadProjectModule(projectId: String, subscriber: DisposableSubscriberAdapter<ArrayList<Int>>) {
        coopProjectService.loadProjectModule(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .map {
                    // Sorts the list in place in ascending Int order, for example [3, 1, 2]
                    // becomes [1, 2, 3]. The same list object is passed on.
                    it.sort()
                    it
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun fetchProjectDetail(projectId: String, subscriber: DisposableSubscriberAdapter<ProjectDetailInfo>) {
        coopProjectService.fetchProjectDetail(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun fetchUserProjectAccess(projectId: String, subscriber: DisposableSubscriberAdapter<ArrayList<String>>) {
        coopProjectService.fetchUserProjectAccess(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun deletePrecreateProject(projectId: String, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        coopProjectService.deletePreCreateProject(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The request body starts with projectId, then adds the pairs in order. A later duplicate key
     * overwrites an earlier one, including a pair keyed "projectId". A null list sends only
     * projectId, and null values are kept as entries.
     */
    override fun submitPrePreateProject(projectId: String, pairs: List<Pair<String, Any?>>?, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        coopProjectService.submitPreCreateProject(
                HashMap<String, Any?>().apply {
                    put("projectId", projectId)
                    pairs?.forEach {
                        put(it.first, it.second)
                    }
                })
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The body holds only projectId and carries no desired star state. The parameter named apply
     * is the subscriber that receives the result.
     */
    override fun changeProjectStarStatus(projectId: String, apply: DisposableSubscriberAdapter<EmptyApiResponse>) {
        coopProjectService.changeProjectStarStatus(HashMap<String, Any>().apply {
            put("projectId", projectId)
        })
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(apply)
    }
}

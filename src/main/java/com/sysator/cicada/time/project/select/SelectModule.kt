/*
 * Implements the Module by sending network requests for the user's projects and for business
 * categories. Each request retries through RetryFilterFun, takes the body out with HttpBodyFun,
 * and applies SchedulersTransformer before it reaches the caller's subscriber. This class holds no
 * state about results; all delivery and cancellation go through the subscriber.
 */
package com.sysator.cicada.time.project.select

import com.sysator.cicada.bean.BusinessCategory
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class SelectModule : SelectContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)
    private val projectService = ServiceFactory.create(ProjectService::class.java)

    override fun onLoadProjects(
        scope: String, keyword: String,
        subscriber: DisposableSubscriber<ArrayList<ProjectBean>>
    ) {
        // Always asks for page 1 and passes the keyword and scope straight through, so an empty
        // keyword or scope is sent as it is.
        NetRequestFactory.createCooperateAdapterService()
            .loadUserProject(1, searchKey = keyword, projectScope = scope)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun loadFilter(subscriber: DisposableSubscriber<List<BusinessCategory>>) {
        // Unlike the project request, this chain adds an ApiRequestWrapFun step after the body is
        // taken out.
        projectService.loadBusinessCategory()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

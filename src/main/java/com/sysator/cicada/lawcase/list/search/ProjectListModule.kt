/*
 * Supplies the data side of the project list from services built by ServiceFactory, using RxJava
 * Flowables. Each call retries through RetryFilterFun, unwraps the response, switches threads with
 * SchedulersTransformer and hands the result to the caller's subscriber. The list call also caches
 * page one and tags each project with a scope type taken from a second request.
 */
package com.sysator.cicada.lawcase.list.search

import com.google.gson.GsonBuilder
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectFilterBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.filter.CaseFilter
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ResponseSQLite
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

/**
 * 案件列表
 */
class ProjectListModule : ProjectListContract.Module {
    private val projectService = ServiceFactory.create(ProjectService::class.java)
    private val toolsService = ServiceFactory.create(ToolsService::class.java)

    override fun getLawCaseList(filter: CaseFilter, subscriber: DisposableSubscriber<ListResponse<ProjectBean>>) {
        val page = filter.page
        // The filter's toString() is the cache key, so filters with equal strings share one entry.
        // Page and key are read before the asynchronous chain runs.
        val cacheKey = filter.toString()
        projectService.getProjectList(filter)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { response ->
                    // Cache the first page locally
                    if (page == 1) {
                        GsonBuilder().create().toJson(response).let { responseJson ->
                            ResponseSQLite.getInstance().save(responseJson, cacheKey)
                        }
                    }
                    response
                }
                .flatMap {
                    // The case-type list is loaded for every fetched page, not just the first, and
                    // a failure here fails the whole list request.
                    toolsService.loadCaseType()
                            .map(HttpBodyFun())
                            .map { types ->
                                it.results.forEach {
                                    // Each project's projectScope is matched against the loaded
                                    // types; when nothing matches, projectScopeType falls back to
                                    // 2.
                                    it.projectScopeType = ProjectCreateUtil.findProjectCreateBean(it.projectScope, types)?.type
                                            ?: 2
                                }
                                it
                            }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getFilter(subscriber: DisposableSubscriber<ProjectFilterBean>) {
        projectService.getFilter()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun starProject(projectId: String, favorite: Boolean, subscriber: DisposableSubscriber<Boolean>) {
        // Starring posts a map holding project_id, while unstarring passes the id directly. Both
        // branches then share the same retry, Boolean mapping and scheduling.
        if (favorite) {
            projectService.starProject(hashMapOf("project_id" to projectId))
        } else {
            projectService.unstarProject(projectId)
        }.retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

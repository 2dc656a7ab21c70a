/*
 * Searches projects by keyword, page by page, and delivers the results to the caller's subscriber.
 * The chain fetches the page and caches the first page's JSON. It then loads the case type list
 * and tags each project with a scope type before switching schedulers and subscribing. Because of
 * this order, the subscriber receives a page only after both requests succeed.
 */
package com.sysator.cicada.lawcase.search

import com.google.gson.GsonBuilder
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.filter.CaseFilter
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.utils.ProjectCreateUtil
import com.sysator.cicada.utils.ResponseSQLite
import io.reactivex.Flowable
import org.reactivestreams.Subscriber

class SearchModule : SearchContract.Module {

    private val projectService: ProjectService = ServiceFactory.create()
    private val toolsService: ToolsService = ServiceFactory.create()

    override fun search(
        keycode: String, page: Int, limit: Int,
        subscriber: Subscriber<ListResponse<ProjectBean>>
    ) {
        // Keyword, page and page size are packed into a CaseFilter, whose toString also serves as
        // the cache key below.
        val filter = CaseFilter().apply {
            this.keyword = keycode
            this.page = page
            this.pageLimit = limit
        }
        projectService.getProjectList(filter)
            .retryWhen(RetryFilterFun(3, 5))
            .map(HttpBodyFun())
            .map {
                // the first page is cached for offline use
                if (filter.page == 1) {
                    // Only page 1 is stored, serialized with a default Gson and keyed by the
                    // filter's string form.
                    val json = GsonBuilder().create().toJson(it)
                    ResponseSQLite.getInstance().save(json, filter.toString())
                }
                it
            }
            .flatMap { response ->
                toolsService.loadCaseType()
                    .map(HttpBodyFun())
                    .map { bean ->
                        response.results.forEach { model ->
                            model.projectScopeType = ProjectCreateUtil.findProjectCreateBean(model.projectScope, bean)?.type ?: 2
                        }
                        response
                    }
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

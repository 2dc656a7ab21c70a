/*
 * Searches projects by keyword within a given set of project ids, one page of 20 at a time, and
 * fills in each result's scope type from the case-type list. The project request and the case-type
 * request run one after the other in one Flowable chain, and only the combined result reaches the
 * caller's subscriber.
 */
package com.sysator.cicada.lawcase.group.details.search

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

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

/**
 * <p>
 * 组详情搜索 Module <br/>
 */
class GroupDetailsSearchModule : IGroupDetailsSearchModule {

    /**
     * Both services are created by ServiceFactory on first access, not when the module is built.
     */
    private val service: ProjectService by lazy {
        ServiceFactory.create(ProjectService::class.java)
    }
    private val toolsService: ToolsService by lazy {
        ServiceFactory.create(ToolsService::class.java)
    }

    override fun onSearchProject(searchKey: String, page_num: Int, projectIds: ArrayList<String>, subscriber: DisposableSubscriber<ListResponse<ProjectBean>>) {
        val filter = CaseFilter()
        filter.page = page_num
        // The page size stays 20 whatever page_num is.
        filter.pageLimit = 20
        filter.keyword = searchKey
        // 增加一个分组条件
        filter.group = ArrayList()
        // The filter gets its own list holding copies of the ids, so later changes to the caller's
        // list don't reach this request.
        filter.group?.addAll(projectIds)

        // The case types are fetched again for every page, and only after the project page
        // arrives; an error in either request ends at the subscriber's onError.
        service.getProjectList(filter)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap { response ->
                    // 根据案件类型补充项目的范围类型
                    toolsService.loadCaseType()
                            .map(HttpBodyFun())
                            .map { createList ->
                                response.results.forEach {
                                    val createBean = ProjectCreateUtil.findProjectCreateBean(it.projectScope, createList)
                                    // When findProjectCreateBean returns null, the scope type
                                    // falls back to 2.
                                    it.projectScopeType = createBean?.type ?: 2
                                }
                                // The same response object is emitted once the case types are set.
                                response
                            }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

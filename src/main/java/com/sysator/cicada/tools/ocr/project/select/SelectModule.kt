/*
 * Loads one page of projects from ToolsService and fills in each item's scope type from a second,
 * case-type request before handing the page to the subscriber. The path is: a paged query, retry
 * on failure, unwrap the body, then a nested case-type request, then scheduler switching, then the
 * caller's subscriber. If the case-type request fails, the page is still delivered, with
 * projectScopeType left untouched.
 */
package com.sysator.cicada.tools.ocr.project.select

import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.utils.ProjectCreateUtil
import io.reactivex.subscribers.DisposableSubscriber

class SelectModule : SelectContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun onLoadProjects(scope: String, source: String, keyword: String, page: Int,
                                subscriber: DisposableSubscriber<ListResponse<ProjectBean>>) {
        service.loadProjects(hashMapOf(
                "search_key" to keyword,
                "project_scope" to scope.run { if (isEmpty()) 0 else toInt() },
                "project_source" to source.run { if (isEmpty()) 0 else toInt() },
                "page_num" to page,
                "page_size" to 20
        ))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap { response ->
                    // 根据案件类型补充每个项目的业务范围类型，找不到时为 2
                    service.loadCaseType()
                            .map(HttpBodyFun())
                            .map { bean: ProjectCreateListBean ->
                                response.results.forEach { item ->
                                    item.projectScopeType = ProjectCreateUtil.findProjectCreateBean(item.projectScope, bean)?.type ?: 2
                                }
                                // Items are changed in place, so the same response object moves on
                                // downstream.
                                response
                            }
                            .onErrorReturnItem(response)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

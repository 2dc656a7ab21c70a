/*
 * Runs the network side of the search screen with RxJava. A search fetches one page of projects
 * and, before passing it on, fetches the case-type data and stamps a scope type onto each project.
 * Linking sends the group id and chosen project ids in one request body and reduces the reply to a
 * Boolean. Both chains go through SchedulersTransformer before reaching the caller's subscriber.
 * The two services are shared by both calls.
 */
package com.sysator.cicada.lawcase.group.relation.search

import com.sysator.cicada.bean.GroupProjectIds
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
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

class SearchProjectToRelationModule : ISearchProjectToRelationModule {

    /**
     * Built by ServiceFactory on first access and reused by both requests afterwards.
     */
    private val service:ProjectService by lazy {
        ServiceFactory.create(ProjectService::class.java)
    }
    private val toolsService: ToolsService by lazy {
        ServiceFactory.create(ToolsService::class.java)
    }

    /**
     * Asks for 20 projects per page with groupId as the excluded label, so page 2 returns results
     * 21 to 40.
     */
    override fun onSearchProject(searchKey: String, groupId: String, page: Int, subscriber: DisposableSubscriber<ListResponse<ProjectBean>>) {
        val filter = CaseFilter()
        filter.excludeLabelId = groupId
        filter.page = page
        filter.pageLimit = 20
        filter.keyword = searchKey
        // Only the project list request goes through RetryFilterFun; the case-type request inside
        // flatMap has no retry of its own.
        service.getProjectList(filter)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap {response->
                    val projectScopeObservable = toolsService.loadCaseType()

                    // The case-type lookup finishes before the response is passed down the outer
                    // chain.
                    projectScopeObservable.map(HttpBodyFun())
                            .map { data->
                                response.results?.forEach {item->
                                    val bean = ProjectCreateUtil.findProjectCreateBean(item.projectScope,data)
                                    // A scope with no match in the case-type data falls back to
                                    // type 2. Items are changed in place, and the same response
                                    // object is then emitted.
                                    item.projectScopeType = bean?.type ?: 2

                                }
                                response
                            }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }

    /**
     * The group id goes in as labelId and the ids list as projectIds of a single GroupProjectIds
     * body, so all projects are linked in one call.
     */
    override fun onRelationProjectToGroup(groupId: String, projectIds: ArrayList<String>, subscriber: DisposableSubscriber<Boolean>) {
        val ids = GroupProjectIds()
        ids.labelId = groupId
        ids.projectIds = projectIds
        service.relationProjectToGroup(ids)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

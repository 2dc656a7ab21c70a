/*
 * Loads a page of projects that lack a given label, gives each a scope type, and links chosen
 * projects to a group over HTTP. For a list request, the project page is fetched with
 * RetryFilterFun retries and mapped through HttpBodyFun. Then the case types are fetched once for
 * that page, and each project's projectScope is matched against them before the page is emitted.
 * Both pipelines pass through SchedulersTransformer and end in the subscriber the caller supplies.
 * The two services are built lazily on first use.
 */
package com.sysator.cicada.lawcase.group.relation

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

class GroupProjectRelationModule : IGroupProjectRelationModule{
    private val service: ProjectService by lazy{
        ServiceFactory.create(ProjectService::class.java)
    }

    private val toolsService: ToolsService by lazy {
        ServiceFactory.create(ToolsService::class.java)
    }

    override fun onProjectList(exclude_label_id: String, page_num: Int, page_size: Int, subscriber: DisposableSubscriber<ListResponse<ProjectBean>>) {
        var filter = CaseFilter(pageLimit = page_size, page = page_num, excludeLabelId = exclude_label_id)
        // The case-type request runs only after the project page arrives, and its result is used
        // for every bean in that page.
        service.getProjectList(filter).retryWhen(RetryFilterFun()).map(HttpBodyFun()).flatMap {
            response ->
                toolsService.loadCaseType().map(HttpBodyFun()).flatMap {
                    it ->
                        for (bean: ProjectBean in response.results!!) {
                            var projectCreateBean = ProjectCreateUtil.findProjectCreateBean(bean.projectScope, it)
                            val type = projectCreateBean?.type
                            // A missing match and a match with a null type both get the fallback
                            // value 2.
                            if (type != null) {
                                bean.projectScopeType = type
                            } else//没有对应的缓存时
                                bean.projectScopeType = 2
                        }
                        // The same response object is emitted, with its beans changed in place.
                        Flowable.just(response)
                }
        }.compose(SchedulersTransformer()).subscribe(subscriber)
    }


    override fun onProjectToGroupRelation(groupId: String, projects: MutableList<String>, subscriber: DisposableSubscriber<Boolean>) {
        var bean = GroupProjectIds()
        bean.labelId = groupId
        // The ids are copied into a new list, so later changes to the caller's list do not alter
        // this request bean.
        bean.projectIds = arrayListOf()
        bean.projectIds?.addAll(projects)
        // Only the mapped Boolean from HttpCodeBooleanFun reaches the subscriber.
        service.relationProjectToGroup(bean).retryWhen(RetryFilterFun()).map(HttpCodeBooleanFun()).compose(SchedulersTransformer()).subscribe(subscriber)
    }
}

/*
 * Loads the data for a case group detail screen through ProjectService and ToolsService. Project
 * list requests are chained with a case type lookup, so each project gets a projectScopeType
 * before the subscriber sees it. The group info request runs alongside the list request, and both
 * fill one shared Group object. Filter options are fetched, and projects are starred or unstarred,
 * through the same retry, body or Boolean mapping, and scheduler steps.
 */
package com.sysator.cicada.lawcase.group.details

import com.sysator.cicada.bean.Group
import com.sysator.cicada.bean.GroupProjectIds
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
import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

/**
 * ================================================
 * 案件分组详情model
 * ================================================
 */
class GroupDetailsModule : IGroupDetailsModule {

    private val service: ProjectService by lazy { ServiceFactory.create(ProjectService::class.java) }
    /**
     * Unlike service, this is created eagerly in init when the module is constructed.
     */
    private val toolsService: ToolsService

    init {
        toolsService = ServiceFactory.create(ToolsService::class.java)
    }

    override fun onGroupProjectList(filter: CaseFilter, subscriber: DisposableSubscriber<ListResponse<ProjectBean>>) {
        service.getProjectList(filter)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap { projectBeanListResponse ->
                    toolsService.loadCaseType()
                            .map(HttpBodyFun())
                            .flatMap { projectTypeListResponse ->
                                for (projectBean in projectBeanListResponse.results) {
                                    // A scope with no matching case type gives null, so
                                    // projectScopeType falls back to 2. The case types are loaded
                                    // once per list response, not once per project.
                                    val projectCreateBean = ProjectCreateUtil.findProjectCreateBean(projectBean.projectScope, projectTypeListResponse)
                                    projectBean.projectScopeType = projectCreateBean?.type ?: 2
                                }
                                Flowable.just(projectBeanListResponse)
                            }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun onGroupInfoAndGroupList(filter: CaseFilter, subscriber: DisposableSubscriber<Group>) {
        // Shared by both flowables below; each writes only its own field and emits this same
        // instance.
        val group = Group()

        val groupProjectIds = GroupProjectIds()
        groupProjectIds.labelId = filter.labelId

        val groupInfoFlowable = service
                .getGroupInfo(groupProjectIds)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap { groupInformation ->
                    group.groupInformation = groupInformation
                    Flowable.just(group)
                }

        val groupListFlowable = service.getProjectList(filter)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap { projectBeanListResponse ->
                    toolsService.loadCaseType()
                            .map(HttpBodyFun())
                            .flatMap { projectTypeListResponse ->
                                for (projectBean in projectBeanListResponse.results) {
                                    val projectCreateBean = ProjectCreateUtil.findProjectCreateBean(projectBean.projectScope, projectTypeListResponse)
                                    projectBean.projectScopeType = projectCreateBean?.type ?: 2
                                }
                                Flowable.just(projectBeanListResponse)
                            }
                }
                .compose(SchedulersTransformer())
                .flatMap { pgListResponse ->
                    group.groupList = pgListResponse
                    Flowable.just(group)
                }

        // merge subscribes to both sources at once, so the subscriber gets onNext twice with the
        // same Group, in whichever order the requests finish. On the first emission, the other
        // field may not yet have been set by this method. An error from either source ends the
        // merged stream.
        Flowable.merge(groupInfoFlowable, groupListFlowable)
                .compose(SchedulersTransformer())
                .subscribe(subscriber)


    }

    /**
     * Only the response body is passed on; there is no case type lookup here, unlike the project
     * list calls.
     */
    override fun getFilter(subscriber: DisposableSubscriber<ProjectFilterBean>) {
        service.getFilter()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun starProject(projectId: String, favorite: Boolean, subscriber: DisposableSubscriber<Boolean>) {
        // A true favorite stars the project by sending a project_id body; false unstars it by
        // passing the id directly. Both requests then share one pipeline.
        val request = if (favorite) {
            service.starProject(hashMapOf("project_id" to projectId))
        } else {
            service.unstarProject(projectId)
        }
        request.retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }


}

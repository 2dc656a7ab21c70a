/*
 * Builds each network call for the project list screen as a reactive chain on one cooperate
 * project service, then subscribes the subscriber the caller passes in. Every chain runs the same
 * retry and HttpBodyFun steps, adds SchedulersTransformer last, and all but linkProject also apply
 * ApiRequestWrapFun. Project list loads also join each record to the project type list, so records
 * carry a scope name and type. The module keeps no state besides the service, and the caller owns
 * each subscriber and its disposal.
 */
package com.sysator.cicada.cooperate.activity.projectlist

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.GroupStatisticsResponse
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.RecordListResponse
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer

class ProjectListModule : ProjectListContract.Module {

    /**
     * Created on first use, then shared by all four requests.
     */
    private val coopProjectService by lazy { NetRequestFactory.createCooperateProjectService() }

    override fun loadProject(
        filter: ProjectFilter,
        subscriber: DisposableSubscriberAdapter<RecordListResponse>
    ) {
        coopProjectService.loadProjectList(filter).retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .flatMap { result ->
                // fill in each record's scope name and type from the project type list
                ProjectTypeRepo.loadProjectTypeListSync().map { scopes ->
                    result.records?.forEach { bean ->
                        val target = scopes.find { createBean ->
                            createBean.id.equals(bean.projectType)
                        }
                        // A record whose projectType matches no type id gets an empty name and
                        // falls back to type 2; for example, projectType "7" with no type of id
                        // "7" gives "" and 2.
                        bean.projectScopeName = target?.name ?: ""
                        bean.projectScopeType = target?.detailType ?: 2
                    }
                    // Records are changed in place and the same result is emitted; if loading the
                    // type list fails, onErrorReturnItem emits that result unchanged, so the list
                    // still arrives without scope data.
                    result
                }.onErrorReturnItem(result)
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * ApiRequestWrapFun is not applied here, so the subscriber gets the whole ApiResponse and has
     * to check its code itself.
     */
    override fun linkProject(
        groupId: String,
        add: ArrayList<String>,
        delete: ArrayList<String>,
        apply: DisposableSubscriberAdapter<ApiResponse<Any>>
    ) {
        // Both lists go in one request body, so a single call links and unlinks; an empty list is
        // still sent under its key.
        coopProjectService.linkProject(HashMap<String, Any>().apply {
            put("groupId", groupId)
            put("linkProjectIds", add)
            put("unlinkProjectIds", delete)
        }).retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(apply)
    }

    override fun loadSimpleProject(
        groupId: String,
        apply: DisposableSubscriberAdapter<ArrayList<ProjectRecordBean>>
    ) {
        coopProjectService.loadSimpleLinkedProject(groupId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(apply)
    }

    override fun loadGroupStatistics(
        groupId: String?,
        apply: DisposableSubscriberAdapter<GroupStatisticsResponse>
    ) {
        // A null groupId is passed to the service as it is.
        coopProjectService.loadGroupStatistics(groupId).retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(apply)
    }

}

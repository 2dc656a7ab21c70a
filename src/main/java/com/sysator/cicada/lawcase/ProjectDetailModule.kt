/*
 * Loads a project's detail, fills in its type from a lookup keyed by projectScope, then applies
 * the permission and scheduler transformers. It also stars or unstars a project. Both paths retry
 * through RetryFilterFun before reaching the caller's subscriber.
 */
package com.sysator.cicada.lawcase

import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.bean.QueryProjectTypeBean
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

class ProjectDetailModule : IProjectDetailModule {

    private val service: ProjectService = ServiceFactory.create(ProjectService::class.java)

    /**
     * The id also goes to PermissionTransformer, which is applied only after the type lookup
     * finishes.
     */
    override fun getProjectDetail(projectId: String, subscriber: DisposableSubscriber<ProjectDetailBean>) {
        // retryWhen comes before HttpBodyFun here, so errors thrown while unwrapping are not
        // retried.
        service.getProjectDetail(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap {
                    // The bean is emitted once the type lookup returns, with type written into it;
                    // a failed or empty lookup leaves type unset.
                    if (it.projectScope != null) {
                        val bean = it
                        return@flatMap service.queryType(QueryProjectTypeBean.create(it.projectScope
                                ?: ""))
                                .map(HttpBodyFun())
                                .map(ApiRequestWrapFun())
                                .retryWhen(RetryFilterFun())
                                .map { type ->
                                    if (type.isNotEmpty()) bean.type = type[0].type
                                    bean
                                }
                                .onErrorReturn { bean }
                    }
                    // With no projectScope the bean is emitted unchanged and no lookup is made.
                    Flowable.just(it)
                }
                .compose(PermissionTransformer(projectId))
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * When favorite is true, project_id is posted in a map body to star the project; when false,
     * the project is unstarred by id. HttpCodeBooleanFun turns either response into a Boolean.
     */
    override fun starProject(projectId: String, favorite: Boolean, subscriber: DisposableSubscriber<Boolean>) {
        (if (favorite) service.starProject(hashMapOf(Pair("project_id", projectId)))
        else service.unstarProject(projectId))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

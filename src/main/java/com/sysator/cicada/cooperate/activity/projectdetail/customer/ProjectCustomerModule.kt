/*
 * Sends the two project-customer requests, loading customer info by project id and checking
 * conflicts for a project, through one shared operator chain. Each result goes to the adapter the
 * caller passes in. The service is created lazily on first use and then reused, and the caller's
 * adapter holds the subscription.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.customer

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.ProjectCustomerInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.lawcase.create.conflict.ConflictBean

class ProjectCustomerModule : ProjectCustomerContract.Module {
    private val coopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    override fun loadProjectCustomer(
        projectId: String?,
        apply: DisposableSubscriberAdapter<ProjectCustomerInfo>
    ) {
        // retryWhen sits before the two map steps, so it only re-subscribes to the raw service
        // call; an error thrown inside HttpBodyFun or ApiRequestWrapFun is not retried.
        coopProjectService.loadProjectCustomerInfo(projectId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(apply)
    }

    override fun loadProjectConflictInfo(
        projectId: String?,
        apply: DisposableSubscriberAdapter<ConflictBean>
    ) {
            coopProjectService.checkConflictByProjectId(
                HashMap<String, Any?>().apply{
                    // A null projectId is still stored under "project_id" as a null value.
                    put("project_id",projectId)
                }
            )
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(apply)
    }
}

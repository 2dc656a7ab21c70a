/*
 * Issues the project-creation network calls. Each method takes a request from one shared service
 * and passes it through retry, body-unwrap and result-wrap functions and a scheduler transformer.
 * It then subscribes the caller's adapter. Responses are narrowed before delivery: approval code
 * 4003001 becomes switch 0, creation yields only the projectId, and the config call yields whether
 * preparativeProject equals 1.
 */
package com.sysator.cicada.cooperate.activity.create

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.ApprovalSwitchInfo
import com.sysator.cicada.cooperate.entity.ProjectCreateInfoBean
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.service.CoopProjectService

class CreateProjectModule : CreateProjectContract.Module {
    /**
     * Built on first use, so constructing the module creates no service, and all four methods
     * share this one instance.
     */
    private val coopProjectService: CoopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    override fun userNeedApproval(
        projectId: String,
        subscriberAdapter: DisposableSubscriberAdapter<ApprovalSwitchInfo>
    ) {
        // Here retryWhen comes before the maps, so the retry filter sees only failures of the
        // request itself, not of the unwrapping or the code rewrite below.
        coopProjectService
            .checkUserNeedApproval(HashMap<String, Any>().apply {
                this["approve_type"] = ApprovalType.CREATE_PROJECT.type
            })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map {
                // This error code is treated as a successful response with approval switched off
                if (it.code == 4003001) {
                    ApiResponse(0, "success", ApprovalSwitchInfo(0))
                } else {
                    it
                }
            }
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer<ApprovalSwitchInfo>())
            .subscribe(subscriberAdapter)
    }

    override fun initProject(apply: DisposableSubscriberAdapter<String>) {
        // Here retryWhen comes after both maps, so a failure raised by HttpBodyFun or
        // ApiRequestWrapFun also passes through the retry filter.
        coopProjectService
            .initProject()
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .retryWhen(RetryFilterFun())
            .compose(SchedulersTransformer())
            .subscribe(apply)
    }

    override fun submitCreateProject(
        submitValue: ProjectCreateInfoBean,
        subscriber: DisposableSubscriberAdapter<String>
    ) {
        coopProjectService
            .createProject(submitValue)
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .map {
                // Only the new project's id reaches the subscriber, and the rest of the response
                // body is dropped.
                it.projectId
            }
            .retryWhen(RetryFilterFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * A preparativeProject of 1 gives true; any other value, such as 0, gives false.
     */
    override fun checkPreCreateEnable(subscriber: DisposableSubscriberAdapter<Boolean>) {
        coopProjectService
            .loadProjectConfig()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .map { it.preparativeProject == 1 }
            .compose(SchedulersTransformer<Boolean>())
            .subscribe(subscriber)
    }

}

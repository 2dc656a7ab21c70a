/*
 * Asks the cooperative project service whether approval is switched on for an ApprovalType and
 * delivers the answer as a Boolean to a subscriber supplied by the caller. The request body is a
 * map holding only the type's value. The response then passes through retry, body extraction, an
 * error-code override, unwrapping and a switch test before being scheduled and subscribed.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.overview

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.cooperate.entity.ApprovalSwitchInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.service.CoopProjectService

class ProjectOverviewModule : ProjectOverviewContract.Module {
    /**
     * Created on first use and then reused for every call on this module instance.
     */
    private val coopProjectService: CoopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    override fun checkUserNeedApproval(projectId: String,
                                       type: ApprovalType, subscriberAdapter: DisposableSubscriberAdapter<Boolean>) {
        val map = HashMap<String, Any>()
        map["approve_type"] = type.type

        coopProjectService.checkUserNeedApproval(map)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map {
                // code 4003001 is treated as the approval switch being off
                if (it.code == 4003001) {
                    // This success response with switch 0 lets the rest of the chain handle this
                    // code like a normal reply, so later steps see code 0 and switch 0 and the
                    // subscriber ends up with false.
                    ApiResponse(0, "success", ApprovalSwitchInfo(0))
                } else {
                    it
                }
            }
            .map(ApiRequestWrapFun())
            .map {
                // Only a switch of exactly 1 yields true; for example, 0 or 2 yields false.
                it.switch == 1
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriberAdapter)
    }
}

/*
 * Requests the list of approvers for one approval type on behalf of the signed-in user and
 * delivers it to a subscriber that the presenter supplies. The call goes through RetryFilterFun
 * via retryWhen, is mapped by HttpBodyFun and then ApiRequestWrapFun, and is composed with
 * SchedulersTransformer before subscribing.
 */
package com.sysator.cicada.cooperate.activity.chooseapproval

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.cooperate.entity.ApprovalDetail
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.service.CoopProjectService

/**
 * 选择审批人
 */
class ChooseApprovalModule : ChooseApprovalContract.Module {
    /**
     * Built on the first loadApprovalList call and reused for every later call.
     */
    private val coopProjectService: CoopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    override fun loadApprovalList(
        type: Int,
        subscriber: DisposableSubscriberAdapter<ArrayList<ApprovalDetail>>
    ) {
        // The user id is read from the current session each time a request is made.
        coopProjectService.loadApproval(hashMapOf(
            "user_id" to SessionProvider.get().userId,
            "approve_type" to type
        ))
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

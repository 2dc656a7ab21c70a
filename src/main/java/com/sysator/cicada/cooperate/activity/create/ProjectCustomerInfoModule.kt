/*
 * Sends the conflict-check request through the cooperate-project service and pushes the reply to
 * the subscriber it is given.
 */
package com.sysator.cicada.cooperate.activity.create

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.CheckConflictRequest
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.service.CoopProjectService

class ProjectCustomerInfoModule : ProjectCustomerInfoContract.Module {

    private val coopProjectService: CoopProjectService by lazy { NetRequestFactory.createCooperateProjectService() }

    override fun checkConflict(checkConflictRequest: CheckConflictRequest, subscriber: DisposableSubscriberAdapter<ConflictBean>) {
        // The steps run in this order: retry handling on the raw call, then two mapping steps on
        // the response, then the scheduler transform. The request only starts when subscribe is
        // called.
        coopProjectService.checkConflict(checkConflictRequest)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

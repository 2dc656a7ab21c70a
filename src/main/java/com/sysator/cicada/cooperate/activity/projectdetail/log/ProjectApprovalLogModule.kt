/*
 * Fetches one page of a project's approval records over the network and hands it to a subscriber.
 * The service is created lazily on first use. Each call builds a new stream that is retried
 * through RetryFilterFun, mapped by HttpBodyFun and then ApiRequestWrapFun, and passed through
 * SchedulersTransformer before it reaches the subscriber.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.log

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.TaskRecord
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import java.util.ArrayList

class ProjectApprovalLogModule : ProjectApprovalLogContract.Module {

    private val coopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    override fun loadApprovalRecord(
        projectId: String?,
        lastId: String?,
        subscriber: DisposableSubscriberAdapter<ArrayList<TaskRecord>>
    ) {
        coopProjectService.loadProjectApprovalRecord(projectId, lastId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

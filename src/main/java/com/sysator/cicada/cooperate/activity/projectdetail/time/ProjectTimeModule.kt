/*
 * Fetches a project's time overview and one page of its time records, both through the same RxJava
 * chain of retryWhen, HttpBodyFun, ApiRequestWrapFun and SchedulersTransformer into the given
 * subscriber. The service is created lazily and shared by both calls.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.ProjectTimeListResponse
import com.sysator.cicada.cooperate.entity.ProjectTimeOverviewInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer

class ProjectTimeModule : ProjectTimeContract.Module {

    private val coopProjectService by lazy { NetRequestFactory.createCooperateProjectService() }

    override fun loadTimeOverview(projectId: String?, subscriber: DisposableSubscriberAdapter<ProjectTimeOverviewInfo>) {
        // Only the project id varies here; the other two arguments are always empty strings.
        coopProjectService.loadProjectTimeOverview(projectId, "", "").retryWhen(RetryFilterFun()).map(HttpBodyFun()).map(ApiRequestWrapFun())
                .compose(SchedulersTransformer()).subscribe(subscriber)
    }

    override fun loadTimeList(projectId: String?, pageIndex: Int, pageSize: Int,
                              subscriber: DisposableSubscriberAdapter<ProjectTimeListResponse>) {
        // Five empty strings fill the arguments between project id and paging, so only those three
        // values vary.
        coopProjectService.loadProjectTimeList(projectId, "", "", "", "", "",
                pageIndex, pageSize).retryWhen(RetryFilterFun()).map(HttpBodyFun()).map(ApiRequestWrapFun()).compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

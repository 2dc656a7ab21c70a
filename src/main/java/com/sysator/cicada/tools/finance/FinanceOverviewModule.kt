/*
 * Loads the finance overview and the project detail for a project id from FinanceService and
 * ProjectService. Both methods use the same chain: retryWhen with RetryFilterFun, map with
 * HttpBodyFun, then compose with SchedulersTransformer. Results and errors reach the caller only
 * through its subscriber.
 */
package com.sysator.cicada.tools.finance

import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import io.reactivex.subscribers.DisposableSubscriber

class FinanceOverviewModule : FinanceOverviewContract.Module {
    /**
     * Both services are created once per module instance through ServiceFactory.
     */
    private val service: FinanceService = ServiceFactory.create(FinanceService::class.java)
    private val projectService: ProjectService = ServiceFactory.create(ProjectService::class.java)


    override fun getProjectDetail(
        projectId: String,
        subscriber: DisposableSubscriber<ProjectDetailBean>
    ) {
        projectService.getProjectDetail(projectId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**
     * This request is independent of getProjectDetail, so a caller needing both must start and
     * combine them itself.
     */
    override fun loadFinanceOverview(projectId: String, subscriber: DisposableSubscriber<FinanceOverviewBean>) {
        service.getFinanceOverView(projectId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

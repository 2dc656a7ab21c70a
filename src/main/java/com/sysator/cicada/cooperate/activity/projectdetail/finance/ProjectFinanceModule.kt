/*
 * Builds and starts the network requests for the finance screen through one lazily created
 * CoopProjectService. Every request, the overview or any of the five list types, runs through the
 * same pipeline: retry handling, two mapping steps, a scheduler transform, then subscription with
 * the subscriber passed in by the caller. The caller owns that subscriber, so results and errors
 * reach the presenter only through it. Nothing is returned; each call only starts the request.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.finance

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment.FinanceType
import com.sysator.cicada.cooperate.entity.FinanceItem
import com.sysator.cicada.cooperate.entity.ProjectFinanceOverviewInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.service.CoopProjectService

class ProjectFinanceModule : ProjectFinanceContract.Module {
    /**
     * Created on the first request, so constructing the module opens no service. Both methods
     * share this single instance afterwards.
     */
    private val coopProjectService : CoopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    override fun fetchProjectFinanceOverviewInfo(projectId: String, subscriber: DisposableSubscriberAdapter<ProjectFinanceOverviewInfo>) {
        // The pipeline order matters. retryWhen resubscribes to the request whenever
        // RetryFilterFun's handler signals it should. The second map receives the first map's
        // output, so the two cannot be swapped. compose applies SchedulersTransformer, and
        // subscribe triggers the call.
        coopProjectService.fetchProjectFinanceOverviewInfo(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadFinanceListData(projectId: String, type: FinanceType, subscriber: DisposableSubscriberAdapter<List<FinanceItem>>) {
        // Each branch picks only the endpoint for its type; the pipeline is identical for all of
        // them. Any FinanceType not listed falls to the empty else branch. In that case the
        // subscriber is never subscribed, so the view gets no callback at all.
        when(type){
            FinanceType.CONTRACT->{
                coopProjectService.fetchProjectFianceContract(projectId)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ApiRequestWrapFun())
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
            }
            FinanceType.STAMP->{
                coopProjectService.fetchProjectFianceStamp(projectId)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ApiRequestWrapFun())
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
            }
            FinanceType.INCOME->{
                coopProjectService.fetchProjectFianceIncome(projectId)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ApiRequestWrapFun())
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
            }
            FinanceType.INVOICE->{
                coopProjectService.fetchProjectFianceInvoice(projectId)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ApiRequestWrapFun())
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
            }
            FinanceType.PAY->{
                coopProjectService.fetchProjectFiancePay(projectId)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ApiRequestWrapFun())
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
            }
            else -> {}
        }
    }
}

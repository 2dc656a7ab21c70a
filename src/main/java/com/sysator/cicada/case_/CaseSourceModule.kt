/*
 * Backs the case-source contract with network calls: each method asks CaseService for one
 * endpoint, runs the result through the same Rx chain and hands it to the caller's
 * DisposableSubscriberAdapter. The chain order is fixed: retryWhen with RetryFilterFun, then
 * HttpBodyFun, then ApiRequestWrapFun, then SchedulersTransformer, then subscribe. Methods return
 * nothing, so results and errors reach the caller only through the subscriber, and disposing it is
 * up to the caller. Only loadProjectFilterItem reshapes the data, turning the case-type list into
 * filter groups.
 */
package com.sysator.cicada.case_

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CaseApplyRecordVO
import com.sysator.cicada.bean.CaseSourceDetailVO
import com.sysator.cicada.bean.CaseSourceQueryVO
import com.sysator.cicada.bean.CaseSourceVO
import com.sysator.cicada.bean.FeedbackRecordVO
import com.sysator.cicada.bean.FeedbackReqVO
import com.sysator.cicada.bean.MyCaseSourceQueryVO
import com.sysator.cicada.bean.MyCaseSourceVO
import com.sysator.cicada.bean.NewestSignatureCaseVO
import com.sysator.cicada.bean.PageResponse
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.UpdateCaseSourceStateReqVO
import com.sysator.cicada.bean.UserCaseSourceCountVO
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.dialog.CaseSourceContract
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.CaseService
import io.reactivex.Flowable

class CaseSourceModule : CaseSourceContract.Module {

    /**
     * One CaseService instance per module, built by ServiceFactory and shared by every request
     * below.
     */
    private val service: CaseService = ServiceFactory.create(CaseService::class.java)

    override fun getCaseSourceList(
        bean: CaseSourceQueryVO,
        subscriber: DisposableSubscriberAdapter<PageResponse<CaseSourceVO>>
    ) {
        // Because retryWhen sits before both map steps, only failures of the service Flowable
        // itself are resubscribed; an error thrown by HttpBodyFun or ApiRequestWrapFun goes
        // straight to the subscriber.
        service.getCaseSourceList(bean)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getCaseSourceDetail(id: String, subscriber: DisposableSubscriberAdapter<CaseSourceDetailVO>) {
        service.getCaseSourceDetail(id)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getCaseApplyRecord(id: String, subscriber: DisposableSubscriberAdapter<CaseApplyRecordVO>) {
        service.getCaseApplyRecord(id)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getFeedbackRecord(
        applyId: String,
        size: Int?,
        subscriber: DisposableSubscriberAdapter<List<FeedbackRecordVO>>
    ) {
        // applyId and size go to the service unchanged, so a null size reaches CaseService as
        // null.
        service.getFeedbackRecord(applyId, size)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getMyCaseSourceList(
        current: Int?,
        status: Int?,
        subscriber: DisposableSubscriberAdapter<PageResponse<MyCaseSourceVO>>
    ) {
        // The page number and status filter are packed into one MyCaseSourceQueryVO, with null
        // values kept as they are.
        service.getMyCaseSourceList(MyCaseSourceQueryVO(current, status))
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun updateCaseSourceStatus(
        bean: UpdateCaseSourceStateReqVO,
        subscriber: DisposableSubscriberAdapter<Boolean>
    ) {
        service.updateCaseSourceStatus(bean)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getSignedRecord(subscriber: DisposableSubscriberAdapter<List<NewestSignatureCaseVO>>) {
        // Signed records come from the getNewestBannerList endpoint and are delivered without
        // reshaping.
        service.getNewestBannerList()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun addFeedback(
        vo: FeedbackReqVO,
        subscriber: DisposableSubscriberAdapter<Boolean>
    ) {
        service.addFeedback(vo)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun loadProjectFilterItem(
        filter: ProjectFilter?,
        subscriber: DisposableSubscriberAdapter<ArrayList<ArrayList<SelectedNormalFilter>>>
    ) {
        service.getCaseType()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .flatMap {
                // Builds a single group, so the result always holds exactly one inner list: first
                // the fixed option with key "0", then one entry per case type in the order the
                // server sent them. For example, two types with keys 1 and 2 give [[0, 1, 2]],
                // three filters in one group.
                val filterItem = ArrayList<ArrayList<SelectedNormalFilter>>()
                val resources = ArrayList<SelectedNormalFilter>()
                resources.add(
                    SelectedNormalFilter("0", "全部")
                )
                it.forEach { resource ->
                    resources.add(
                        SelectedNormalFilter(
                            resource.type.toString(),
                            resource.name.toString()
                        )
                    )
                }
                filterItem.add(resources)
                // Flowable.just emits the built list once, so the subscriber gets one onNext per
                // successful response.
                Flowable.just(filterItem)
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }


    override fun getUserCaseSourceCount(subscriber: DisposableSubscriberAdapter<List<UserCaseSourceCountVO>>) {
        // Per-status totals for the current user; MyCaseSourceAct writes them onto its tab badges.
        service.getUserCaseSourceCount()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

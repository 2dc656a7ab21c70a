/*
 * Connects the case-source screen to its data module. Each method passes its arguments to the
 * module along with a new DisposableSubscriberAdapter built around the view, and that adapter's
 * onNext hands the result to a matching view method. Each adapter is passed to addDisposable
 * inside apply, so it is registered before the module receives it. No state is kept between calls.
 * The only chaining is in addFeedback, which calls getFeedbackRecord after a successful submit.
 */
package com.sysator.cicada.case_

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CaseApplyRecordVO
import com.sysator.cicada.bean.CaseSourceDetailVO
import com.sysator.cicada.bean.CaseSourceQueryVO
import com.sysator.cicada.bean.CaseSourceVO
import com.sysator.cicada.bean.FeedbackRecordVO
import com.sysator.cicada.bean.FeedbackReqVO
import com.sysator.cicada.bean.MyCaseSourceVO
import com.sysator.cicada.bean.NewestSignatureCaseVO
import com.sysator.cicada.bean.PageResponse
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.UpdateCaseSourceStateReqVO
import com.sysator.cicada.bean.UserCaseSourceCountVO
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.dialog.CaseSourceContract

/**
 * The view and module passed here are handed to BasePresenterImpl, and the methods below use them
 * through the view and module properties.
 */
class CaseResourcePresenter(view: CaseSourceContract.View, module: CaseSourceContract.Module) :
    BasePresenterImpl<CaseSourceContract.View, CaseSourceContract.Module>(view, module),
    CaseSourceContract.Presenter {
    override fun subscribe() {
    }

    override fun getCaseSourceList(bean: CaseSourceQueryVO) {
        module.getCaseSourceList(bean, object : DisposableSubscriberAdapter<PageResponse<CaseSourceVO>>(view) {
            override fun onNext(t: PageResponse<CaseSourceVO>) {
                view.setCaseSourceList(t)
            }
        }.apply { addDisposable(this) })
    }

    override fun getCaseSourceDetail(id: String) {
        module.getCaseSourceDetail(id, object : DisposableSubscriberAdapter<CaseSourceDetailVO>(view) {
            override fun onNext(t: CaseSourceDetailVO) {
                view.setCaseSourceDetail(t)
            }
        }.apply { addDisposable(this) })
    }

    override fun getCaseApplyRecord(id: String) {
        module.getCaseApplyRecord(id, object : DisposableSubscriberAdapter<CaseApplyRecordVO>(view) {
            override fun onNext(t: CaseApplyRecordVO) {
                view.setCaseApplyRecord(t)
            }
        }.apply { addDisposable(this) })
    }

    /**
     * size is passed on unchanged, so a null goes to the module as is. This adapter gets false as
     * a second argument, unlike the detail and list loaders.
     */
    override fun getFeedbackRecord(applyId: String, size: Int?) {
        module.getFeedbackRecord(applyId, size, object : DisposableSubscriberAdapter<List<FeedbackRecordVO>>(view, false) {
            override fun onNext(t: List<FeedbackRecordVO>) {
                view.setFeedbackRecord(t)
            }
        }.apply { addDisposable(this) })
    }

    override fun getMyCaseSourceList(current: Int?, status: Int?) {
        module.getMyCaseSourceList(current, status, object : DisposableSubscriberAdapter<PageResponse<MyCaseSourceVO>>(view) {
            override fun onNext(t: PageResponse<MyCaseSourceVO>) {
                view.setMyCaseSourceList(t)
            }
        }.apply { addDisposable(this) })
    }

    override fun updateCaseSourceStatus(bean: UpdateCaseSourceStateReqVO) {
        module.updateCaseSourceStatus(bean, object : DisposableSubscriberAdapter<Boolean>(view) {
            // The Boolean is not checked, so updateData runs whether the module emits true or
            // false.
            override fun onNext(t: Boolean) {
                view.updateData()
            }
        }.apply { addDisposable(this) })
    }

    override fun getSignedRecord() {
        module.getSignedRecord(object : DisposableSubscriberAdapter<List<NewestSignatureCaseVO>>(view) {
            override fun onNext(t: List<NewestSignatureCaseVO>) {
                view.setSignedRecord(t)
            }
        }.apply { addDisposable(this) })
    }

    /**
     * size is not sent with the feedback itself. It is used only for the follow-up reload of the
     * feedback list.
     */
    override fun addFeedback(vo: FeedbackReqVO, size: Int?) {
        module.addFeedback(vo, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // Reloads the feedback list for the same application before reporting success. If
                // applyId is null, the reload is skipped but addFeedbackSuccess still runs.
                vo.applyId?.let { getFeedbackRecord(it, size) }
                view.addFeedbackSuccess()
            }
        }.apply { addDisposable(this) })
    }

    override fun loadFilterItem(filter: ProjectFilter?) {
        module.loadProjectFilterItem(filter, object : DisposableSubscriberAdapter<ArrayList<ArrayList<SelectedNormalFilter>>>(view, false) {
            // The parameter is nullable here, so a null emission is dropped without calling
            // onFilterLoaded.
            override fun onNext(t: ArrayList<ArrayList<SelectedNormalFilter>>?) {
                t?.let {
                    view.onFilterLoaded(it)
                }
            }
        }.apply {
            addDisposable(this)
        })
    }

    override fun getUserCaseSourceCount() {
        // Like the feedback and filter loaders, this adapter is built with false as its second
        // argument.
        module.getUserCaseSourceCount(object : DisposableSubscriberAdapter<List<UserCaseSourceCountVO>>(view, false) {
            override fun onNext(t: List<UserCaseSourceCountVO>) {
                view.setUserCaseSourceCount(t)
            }
        }.apply {
            addDisposable(this)
        })
    }
}

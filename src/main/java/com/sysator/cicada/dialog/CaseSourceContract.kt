/*
 * Declares the MVP contract for the case-source screens as three nested interfaces. The view
 * triggers Presenter calls. Each call maps to a Module method that fetches or submits data and
 * delivers the result to a DisposableSubscriberAdapter. Results are then pushed back through the
 * View setters. Most calls share a name across Presenter and Module. The filter flow is named
 * differently: loadFilterItem goes to loadProjectFilterItem and ends in onFilterLoaded.
 */
package com.sysator.cicada.dialog

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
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

interface CaseSourceContract {
    /**
     * Receives results; updateData and addFeedbackSuccess take no data, while the Boolean results
     * of the status-update and add-feedback requests have no matching setter.
     */
    interface View : BaseView {

        fun setUserCaseSourceCount(dataList: List<UserCaseSourceCountVO>)

        /**
         * Takes the paged wrapper rather than a bare list, so page information reaches the view
         * along with the items.
         */
        fun setCaseSourceList(list:PageResponse<CaseSourceVO>)

        fun updateData()

        fun setCaseSourceDetail(vo:CaseSourceDetailVO)

        fun setSignedRecord(list:List<NewestSignatureCaseVO>)

        fun setMyCaseSourceList(list:PageResponse<MyCaseSourceVO>)

        fun setCaseApplyRecord(vo:CaseApplyRecordVO)

        fun setFeedbackRecord(list:List<FeedbackRecordVO>)

        fun addFeedbackSuccess()

        /**
         * Filter options come as a list of lists, the same shape the Module delivers.
         */
        fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>)
    }

    /**
     * The presenter's methods return nothing; results arrive later through the View.
     */
    interface Presenter : BasePresenter {
        fun getUserCaseSourceCount()

        fun getCaseSourceList(bean: CaseSourceQueryVO)

        fun updateCaseSourceStatus(bean: UpdateCaseSourceStateReqVO)

        fun getCaseSourceDetail(id:String)

        fun getSignedRecord()

        /**
         * Defaults ask for page 1 with no status filter.
         */
        fun getMyCaseSourceList(current:Int? = 1,status:Int? = null)

        fun getCaseApplyRecord(id: String)

        /**
         * size is optional and defaults to null.
         */
        fun getFeedbackRecord(applyId:String,size:Int? = null)

        /**
         * Unlike Module.addFeedback, this takes a size as well.
         */
        fun addFeedback(vo:FeedbackReqVO,size:Int? = null)

        fun loadFilterItem(query: ProjectFilter?)
    }

    /**
     * Each method takes its subscriber last, so results and errors arrive asynchronously through
     * it.
     */
    interface Module : BaseModule {

        fun getUserCaseSourceCount(subscriber: DisposableSubscriberAdapter<List<UserCaseSourceCountVO>>)

        fun getCaseSourceList(query: CaseSourceQueryVO, subscriber: DisposableSubscriberAdapter<PageResponse<CaseSourceVO>>)

        fun updateCaseSourceStatus(bean: UpdateCaseSourceStateReqVO, subscriber: DisposableSubscriberAdapter<Boolean>)

        fun getCaseSourceDetail(id: String, subscriber: DisposableSubscriberAdapter<CaseSourceDetailVO>)

        fun getSignedRecord(subscriber: DisposableSubscriberAdapter<List<NewestSignatureCaseVO>>)

        /**
         * Because subscriber follows two defaulted parameters and has no default itself, a caller
         * relying on the defaults must pass it as a named argument.
         */
        fun getMyCaseSourceList(current:Int? = 1,status:Int? = null,subscriber: DisposableSubscriberAdapter<PageResponse<MyCaseSourceVO>>)

        fun getCaseApplyRecord(id: String, subscriber: DisposableSubscriberAdapter<CaseApplyRecordVO>)

        fun getFeedbackRecord(applyId:String,size:Int?,subscriber: DisposableSubscriberAdapter<List<FeedbackRecordVO>>)

        fun addFeedback(vo:FeedbackReqVO,subscriber: DisposableSubscriberAdapter<Boolean>)

        /**
         * The query may be null here, as in the presenter's loadFilterItem.
         */
        fun loadProjectFilterItem(query: ProjectFilter?, subscriber: DisposableSubscriberAdapter<ArrayList<ArrayList<SelectedNormalFilter>>>)

    }
}

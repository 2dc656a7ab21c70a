/*
 * Declares the contract for the approval list. The presenter takes refresh, paging, filter and
 * approval events from the view and asks the module for data. The module hands each result to an
 * RxJava DisposableSubscriber supplied by the caller. The presenter then reports back through the
 * view's show and response methods. Refresh and load-more results go to separate view methods, so
 * the view can replace or append its items. Paging loads the items before a given id, in pages of
 * a set size.
 */
package com.sysator.cicada.tools.approval.list

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ApproveOperation
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.tools.approval.ApprovalBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import io.reactivex.subscribers.DisposableSubscriber

interface ApprovalListContract {

    interface View : BaseView {
        fun showRefresh(approvals : List<ApprovalBean>)
        fun showLoadMore(approvals : List<ApprovalBean>)
        fun showApprovalsCount(count: Int)
        fun showApprovalStateChanged(id : String, state : Int)
        /**
         * Either selected filter may be null, meaning that nothing is chosen for that filter.
         */
        fun showApprovalFilters(approvalFilter: ApprovalFilterBean, approvalState : FilterItem?, approvalType: FilterItem?)
        fun responseAutoNumberList(id:String, autoNumberList:ArrayList<CaseNumberInfo>)
    }

    interface Module : BaseModule {
        /**
         * The module passes all three numeric filters to the service unchanged.
         */
        fun getApprovals(beforeId : String, sourceType : Int, approvalType : Int, approvalState : Int, pageSize: Int,
            subscriber : DisposableSubscriber<ListResponse<ApprovalBean>>)

        /**
         * caseNumberInfo is optional. When it has a non-empty id, the module clears its content
         * before sending.
         */
        fun changeState(id : String, state : Int, type : Int, name:String, remark:String, caseNumberInfo: CaseNumberInfo?,
            subscriber : DisposableSubscriber<ApproveOperation>)
        fun getFilters(subscriber: DisposableSubscriber<ApprovalFilterBean>)
        fun requestAutoNumberList(categoryId:String, lawFirmId:String,
                                  subscriber: DisposableSubscriber<ArrayList<CaseNumberInfo>>)
    }

    interface Presenter : BasePresenter {
        fun onRefresh()
        fun onLoadMore(id : String, count: Int)
        /**
         * With these defaults a caller needs to pass only the id and the new state.
         */
        fun onChangeApprovalState(id : String, newState : Int, type: Int = 0, name: String = "",
            remark: String = "", caseNumberInfo: CaseNumberInfo? = null)
        fun onGetFilters()
        fun onFilterChanged(newApprovalType: FilterItem, newApprovalState: FilterItem)
        fun getAutoNumberList(id: String, categoryId: String, lawFirmId: String)
        fun approveApproval(id: String, position: Int)
        fun approveApprovalWithApprovalNumber(id: String, position: Int, number: String)
    }
}

/*
 * Defines the three roles of the approval list screen. The Presenter takes user actions such as
 * refresh, paging, filtering and state changes. The Module methods each take a
 * DisposableSubscriber that receives the loaded data, and the View shows the results. Loaded
 * records reach the View through showRefresh for a fresh list or showLoadMore for a further page,
 * each with two nullable totals.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.cooperate.entity.ApprovalRecordV2
import com.sysator.cicada.cooperate.entity.ApprovalRecordsResponse
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.tools.approval.ApprovalBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface ApprovalListContractV2 {

    interface Presenter : BasePresenter {
        fun onGetFilters()

        /**
         * isShowLoading defaults to true, so callers that omit it ask for loading to be shown.
         */
        fun onRefresh(isShowLoading: Boolean = true)

        fun onLoadMore()

        fun onFilterChanged(newApprovalType: FilterItem, newApprovalState: FilterItem)

        /**
         * remark defaults to an empty string, so a state change without a remark still sends one
         * to the Module's changeState.
         */
        fun onChangeApprovalState(id: String, newState: Int, remark: String = "")

        fun updateProjectSnAndPassApproval(number: String?, numberId: String?, remark: String?, projectId: String?, approvalId: String?)

        fun loadProjectTypeInfo(projectId: String?, approvalRecord: ApprovalRecordV2)
    }

    interface View : BaseView {

        fun onPassProjectInfoLoaded(triple: Triple<String?, String?, Boolean>, projectId: String?, approvalId: String?)

        fun onAllRecordLoaded()

        fun showLoadMore(approvals: List<ApprovalRecordV2>, myReviewTotal: Int?, myCreateTotal: Int?)

        fun showApprovalsCount(total: Int)

        fun showRefresh(approvals: List<ApprovalRecordV2>, myReviewTotal: Int?, myCreateTotal: Int?)

        fun showApprovalStateChanged(id: String, newState: Int)

        /**
         * The state and type arguments may be null, and are passed separately from the full option
         * lists in approvalFilter.
         */
        fun showApprovalFilters(approvalFilter: ApprovalFilterBeanV2, state: FilterItem?, type: FilterItem?)
    }

    interface Module : BaseModule {
        /**
         * Pages by a beforeId value, while loadApprovalsV2 pages by page index and takes its
         * filters as nullable strings.
         */
        fun getApprovals(beforeId: String, sourceType: Int, approvalType: Int, approvalState: Int, pageSize: Int, subscriber: DisposableSubscriber<ListResponse<ApprovalBean>>)

        fun changeState(id: String, state: Int, remark: String, subscriber: DisposableSubscriber<EmptyApiResponse>)

        fun getFilters(subscriber: DisposableSubscriber<ApprovalFilterBeanV2>)

        fun loadApprovalsV2(pageIndex: Int, pageSize: Int, sourceType: Int,
                            approvalType: String?, approvalState: String?,
                            subscriber: DisposableSubscriber<ApprovalRecordsResponse>)

        /**
         * 根据立项类型获取立项张号列表
         */
        fun requestAutoNumberList(
                categoryId: String,
                lawFirmId: String,
                subscriber: DisposableSubscriber<ArrayList<CaseNumberInfo>>
        )
    }
}

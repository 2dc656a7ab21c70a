/*
 * Declares the three roles of the approval detail screen: the Module runs the network requests and
 * hands each result to a DisposableSubscriber, the Presenter starts those requests and passes
 * their results on to the View, and the View only displays them. Results arrive asynchronously
 * through the subscribers rather than as return values.
 */
package com.sysator.cicada.tools.approval.content

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ApproveOperation
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import io.reactivex.subscribers.DisposableSubscriber

interface ApprovalContentContract {
    interface Module : BaseModule {
        fun getApprovalContent(id: String, sourceType: Int,
                               subscriber: DisposableSubscriber<ApprovalContentBean>)

        fun changeApprovalState(id: String, state: Int, type: Int, name: String, remark: String,
                                caseNumberInfo: CaseNumberInfo?, subscriber: DisposableSubscriber<ApproveOperation>)

        fun requestAutoNumberList(categoryId : String,lawFirmId : String,
                                  subscriber: DisposableSubscriber<ArrayList<CaseNumberInfo>>)

        fun getContractStampConflict(id: String, subscriberAdapter: DisposableSubscriber<ConflictBean>)

    }

    interface View : BaseView {
        fun showApprovalContent(approval: ApprovalContentBean)
        fun showApprovalStateChanged(id: String, newState: Int)
        fun showContractStampConflict(t: ConflictBean)
        fun responseAutoNumberList(autoNumberList: ArrayList<CaseNumberInfo>)
    }

    interface Presenter : BasePresenter {
        fun onGetApprovalContent()
        fun onGetContractStampConflict(projectId: String)
        /**
         * caseNumberInfo defaults to null, so a state change that carries no serial number can
         * leave it out.
         */
        fun onChangeApprovalState(state: Int, type: Int, name: String, remark: String
                                  , caseNumberInfo: CaseNumberInfo? = null)

        fun getAutoNumberList(categoryId : String, lawFirmId : String)
        /**
         * Unlike getAutoNumberList, this variant takes its category id from the approval already
         * loaded, so it belongs after onGetApprovalContent has delivered content.
         */
        fun onGetAutoNumberList(type: Int)
    }
}

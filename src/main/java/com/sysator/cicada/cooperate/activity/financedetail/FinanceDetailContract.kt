/*
 * Defines the MVP contract for the finance detail screen. The Presenter takes the screen's
 * requests, the Module performs them and reports each result asynchronously through a
 * DisposableSubscriberAdapter, and the View receives each outcome through a dedicated callback.
 * The Module has one loader per finance detail kind, and the View has a matching callback for each
 * loaded type. Delete, recall and urge operations carry no payload: the Module reports an
 * EmptyApiResponse, and the View gets a no-argument success callback.
 */
package com.sysator.cicada.cooperate.activity.financedetail

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.FinanceContractDetail
import com.sysator.cicada.cooperate.entity.FinanceDetail
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.cooperate.entity.FinanceInvoiceDetail
import com.sysator.cicada.cooperate.entity.FinancePayDetail
import com.sysator.cicada.cooperate.entity.FinanceProjectDetail
import com.sysator.cicada.cooperate.entity.FinanceStampDetail
import java.util.ArrayList

interface FinanceDetailContract {
    interface Presenter : BasePresenter {
        /**
         * Takes the finance kind along with the id, since the Module exposes a separate loader for
         * each kind rather than one generic loader.
         */
        fun loadFinanceDetail(type: ProjectFinanceFragment.FinanceType, detailId: String)

        /**
         * The nullable FinanceDetail is accepted as is, with the same nullability as
         * Module.deleteApproval.
         */
        fun deleteApproval(financeDetail: FinanceDetail?)

        fun recallApproval(financeDetail: FinanceDetail?)

        fun urgeApproval(financeDetail: FinanceDetail?)

        /**
         * Unlike the other urge call, this one takes only an approval id, which may be null, and
         * maps to Module.urgeProject.
         */
        fun urgeProject(approvalId: String?)

        /**
         * The result arrives through onUserProjectAccessLoaded as a list of strings.
         */
        fun loadUserProjectAccess(projectId: String)

    }

    interface View : BaseView {

        fun onFinancePayDetailLoad(payDetail: FinancePayDetail)

        fun onFinanceIncomeDetailLoad(incomeDetail: FinanceIncomeDetail)

        fun onFinanceInvoiceDetailLoad(invoiceDetail: FinanceInvoiceDetail)

        fun onFinanceContractDetailLoad(contractDetail: FinanceContractDetail)

        fun onFinanceStampDetailLoad(stampDetail: FinanceStampDetail)

        /**
         * This callback, onApprovalUrgeSuccess and onApprovalDeleteSuccess carry no data because
         * their Module calls report only an EmptyApiResponse.
         */
        fun onApprovalRecallSuccess()

        fun onUserProjectAccessLoaded(accesses: ArrayList<String>)
        fun onApprovalUrgeSuccess()

        fun onApprovalDeleteSuccess()

        fun onFinanceProjectDetailLoad(projectDetail: FinanceProjectDetail)
    }

    /**
     * None of these methods returns a value. Each result or failure is delivered later through the
     * subscriber passed in.
     */
    interface Module : BaseModule {
        fun loadFinancePayDetail(
            detailId: String,
            subscriber: DisposableSubscriberAdapter<FinancePayDetail>
        )

        fun loadFinanceIncomeDetail(
            detailId: String,
            subscriber: DisposableSubscriberAdapter<FinanceIncomeDetail>
        )

        fun loadFinanceInvoiceDetail(
            detailId: String,
            subscriber: DisposableSubscriberAdapter<FinanceInvoiceDetail>
        )

        fun loadFinanceContractDetail(
            detailId: String,
            subscriber: DisposableSubscriberAdapter<FinanceContractDetail>
        )

        fun loadFinanceStampDetail(
            detailId: String,
            subscriber: DisposableSubscriberAdapter<FinanceStampDetail>
        )

        fun recallApproval(
            financeDetail: FinanceDetail?,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        fun urgeApproval(
            financeDetail: FinanceDetail?,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        fun urgeProject(approvalId: String?, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)

        /**
         * This result is the ArrayList<String> that the View receives through
         * onUserProjectAccessLoaded.
         */
        fun fetchUserProjectAccess(
            projectId: String,
            subscriber: DisposableSubscriberAdapter<ArrayList<String>>
        )

        /**
         * This subscriber's result type matches the View's onFinanceProjectDetailLoad.
         */
        fun loadFinanceProjectDetail(id:String, subscriber: DisposableSubscriberAdapter<FinanceProjectDetail>)
        fun deleteApproval(financeDetail: FinanceDetail?,subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)

    }
}

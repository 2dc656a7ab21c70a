/*
 * Declares the contract for an approval detail screen as three interfaces. Presenter takes the
 * screen's requests, such as load, urge, recall, pass, reject and the finance steps. Module
 * methods return nothing and deliver each result to the DisposableSubscriberAdapter passed as
 * their last argument. View receives outcomes through its callbacks. Result types line up across
 * the layers: for example, Module.loadApprovalDetail yields an ApprovalDetailV2, and
 * View.onApprovalDetailLoaded takes that same type together with item and trail lists.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.ApprovalDetailV2
import com.sysator.cicada.cooperate.entity.ApprovalRecord
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ExecuteRecord
import com.sysator.cicada.cooperate.entity.ProjectTrailLevelDetail
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.tools.approval.finance.FinanceContentBean
import java.util.ArrayList

interface ApprovalDetailV2Contract {
    /**
     * Callbacks the screen implements. The urge, recall and finance pass/reject callbacks take no
     * arguments, so the screen learns only that the step succeeded.
     */
    interface View : BaseView {
        /**
         * Each entry in items pairs a String with a value of any type, possibly null, so the view
         * has to check each value's type before showing it.
         */
        fun onApprovalDetailLoaded(
            approvalDetailV2: ApprovalDetailV2,
            items:ArrayList<Pair<String,Any?>>,
            trails:ArrayList<ProjectTrailLevelDetail>
        )

        fun onUrgeSuccess()

        fun onRecallSuccess()

        fun onRejectFinanceSuccess()

        fun onPassFinanceSuccess()

        fun onSimpleConflictChecked(t: ConflictBean?)

        /**
         * Gets back the same bean and finance type that were given to
         * Presenter.checkShouldShowNumberRule, because Module.checkShouldShowNumberRule takes only
         * a category id and reports just a Boolean, which here may be null.
         */
        fun onShouldShowNumberRuleChecked(
            t: Boolean?,
            financeContentBean: FinanceContentBean,
            financeType: ProjectFinanceFragment.FinanceType
        )

        fun onExecuteRecordLoaded(t: ArrayList<ExecuteRecord>?)
        fun onPassProjectInfoLoaded(pair: Triple<String, String, Boolean>)
        fun showFinanceContentInfo(
            items: ArrayList<Pair<String, Any?>>,
            financeContentBean: FinanceContentBean,
            approvalNodeList: ArrayList<ApprovalRecord>,
            executeRecords: ArrayList<ExecuteRecord>
        )

        fun refreshDetail()
    }


    /**
     * Requests made from the screen. Several parameters are nullable here even where the matching
     * Module method requires a value.
     */
    interface Presenter : BasePresenter {

        fun loadApprovalDetail(id: String)
        fun urgeApproval(approvalId: String)
        fun recallApproval(approvalId: String)
        /**
         * passApproval and rejectApproval have the same approvalId, state and remark shape as
         * Module.changeApprovalState.
         */
        fun passApproval(approvalId: String, state: Int, remark: String)
        fun rejectApproval(approvalId: String, state: Int, remark: String)
        fun checkProjectConflict(projectId: String?)
        fun updateProjectSnAndPassApproval(
            number: String?,
            numberId: String?,
            remark: String?,
            projectId: String?,
            approvalId: String
        )

        fun rejectFinanceOperate(
            remark: String,
            financeContent: FinanceContentBean?,
            financeType: ProjectFinanceFragment.FinanceType?
        )

        fun checkShouldShowNumberRule(
            financeContentBean: FinanceContentBean,
            financeType: ProjectFinanceFragment.FinanceType,
            categoryId: String?
        )

        fun passFinanceOperate(
            number: String?, numberId: String?, remark: String?,
            files: ArrayList<String>?,
            financeContentBean: FinanceContentBean,
            financeType: ProjectFinanceFragment.FinanceType?
        )

        /**
         * Both arguments are nullable here but non-null on Module.loadFinanceExecuteRecord, so an
         * implementation has to deal with a null id or type before it calls the module.
         */
        fun loadFinanceExecuteRecord(id: String?, approvalType: Int?)
        fun loadProjectTypeInfo(projectId: String?)
        fun loadFinanceManageDetail(
            financeId: String?,
            financeManageId: String?,
            financeType: ProjectFinanceFragment.FinanceType?
        )
    }

    /**
     * Data-layer calls. None of them returns a value; each reports its result through the
     * subscriber adapter it receives.
     */
    interface Module : BaseModule {

        fun checkConflictByProjectId(
            projectId: String?,
            apply: DisposableSubscriberAdapter<ConflictBean>
        )

        fun loadApprovalDetail(
            id: String,
            apply: DisposableSubscriberAdapter<ApprovalDetailV2>
        )

        fun loadProjectTypeInfo(
            projectId: String?,
            apply: DisposableSubscriberAdapter<Triple<String, String, Boolean>>
        )

        fun changeApprovalState(
            approvalId: String,
            state: Int,
            remark: String,
            subscriberAdapter: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        fun urgeApproval(
            approvalId: String,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        fun recallApproval(
            approvalId: String,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        fun updateProjectSnAndPassApproval(
            number: String?,
            numberId: String?,
            remark: String?,
            projectId: String?,
            approvalId: String,
            apply: DisposableSubscriberAdapter<EmptyApiResponse>
        )

        /**
         * Finance reject and pass report a Boolean, while the matching View callbacks take no
         * value.
         */
        fun rejectFinanceOperate(
            remark: String,
            financeContentBean: FinanceContentBean?,
            financeType: ProjectFinanceFragment.FinanceType?,
            disposableSubscriberAdapter: DisposableSubscriberAdapter<Boolean>
        )

        fun checkShouldShowNumberRule(
            categoryId: String?,
            apply: DisposableSubscriberAdapter<Boolean>
        )

        fun passFinanceOperate(
            number: String?, numberId: String?, remark: String?,
            files: ArrayList<String>?,
            financeContentBean: FinanceContentBean,
            financeType:ProjectFinanceFragment.FinanceType?,
            apply: DisposableSubscriberAdapter<Boolean>
        )

        fun loadFinanceExecuteRecord(
            id: String, approvalType: Int,
            disposableSubscriberAdapter: DisposableSubscriberAdapter<ArrayList<ExecuteRecord>>
        )

        fun loadFinanceManageDetail(
            financeId: String?,
            financeManageId: String?,
            financeType: ProjectFinanceFragment.FinanceType?,
            subscriber: DisposableSubscriberAdapter<FinanceContentBean>
        )
    }
}

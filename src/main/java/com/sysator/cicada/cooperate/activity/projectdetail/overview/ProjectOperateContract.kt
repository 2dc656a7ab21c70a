package com.sysator.cicada.cooperate.activity.projectdetail.overview

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse

/**
 * MVP contract for project state changes that carry approval data: submit, invalidate, stop,
 * activate and archive. The Presenter takes the user's input, the Module sends one request per
 * action, and the View has one success callback per action.
 */
interface ProjectOperateContract {

    /**
     * Each callback matches one Presenter action: submitProject, invalidProject, stopProject,
     * archiveProject and activeProject, in that order.
     */
    interface View : BaseView {

        /**
         * 提交成功
         */
        fun onSubmitSuccess()

        /**
         * 作废案件成功
         */
        fun onInvalidSuccess()

        /**
         * 停办成功
         */
        fun onStopSuccess()

        /**
         * 归档成功
         */
        fun onArchiveSuccess()

        /**
         * 恢复案件成功
         */
        fun onActiveSuccess()
    }

    /**
     * Remark and reason are nullable here but non-null in Module, so an implementation must
     * resolve null before delegating. Submitting takes no reason. The ids and filse stay nullable
     * through both layers.
     */
    interface Presenter : BasePresenter {
        /**
         * 提交案件
         * @param projectId 案件id
         * @param approvalId 审批流程id
         * @param filse 审批附件ID
         * @param remark 备注
         */
        fun submitProject(
                projectId: String?,
                approvalId: String?,
                filse: ArrayList<String>?,
                remark: String
        )


        /**
         * 作废案件
         * @param projectId 案件id
         * @param approvalId 审批流程id
         * @param filse 审批附件ID
         * @param remark 备注
         * @param reason 作废原因
         *
         */
        fun invalidProject(
                projectId: String?,
                approvalId: String?,
                filse: ArrayList<String>?,
                remark: String,
                reason: String
        )


        /**
         * 停办案件
         * @param projectId 案件id
         * @param approvalId 审批流程id
         * @param filse 审批附件ID
         * @param remark 备注
         * @param reason 停办原因
         *
         */
        fun stopProject(
                projectId: String?,
                approvalId: String?,
                filse: ArrayList<String>?,
                remark: String,
                reason: String
        )


        /**
         * 激活案件
         * @param projectId 案件id
         * @param approvalId 审批流程id
         * @param filse 审批附件ID
         * @param remark 备注
         * @param reason 激活原因
         *
         */
        fun activeProject(
                projectId: String?,
                approvalId: String?,
                filse: ArrayList<String>?,
                remark: String,
                reason: String
        )


        /**
         * 归档案件
         * @param projectId 案件id
         * @param approvalId 审批流程id
         * @param filse 审批附件ID
         * @param remark 备注
         * @param reason 归档原因
         *
         */
        fun archiveProject(
                projectId: String?,
                approvalId: String?,
                filse: ArrayList<String>?,
                remark: String,
                reason: String
        )
    }


    /**
     * Each method sends one request and delivers the result to the given subscriber, which owns
     * the subscription. Submit has no reason parameter, unlike the other four.
     */
    interface Module : BaseModule {

        /**
         * 提交案件
         * @param projectId 案件id
         * @param approvalId 审批流程id
         * @param filse 审批附件ID
         * @param remark 备注
         */
        fun submitProject(
                projectId: String?,
                approvalId: String?,
                filse: ArrayList<String>?,
                remark: String,
                subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )


        /**
         * 作废案件
         * @param projectId 案件id
         * @param approvalId 审批流程id
         * @param filse 审批附件ID
         * @param remark 备注
         * @param reason 作废原因
         *
         */
        fun invalidProject(
                projectId: String?,
                approvalId: String?,
                filse: ArrayList<String>?,
                remark: String,
                reason: String,
                subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )


        /**
         * 停办案件
         * @param projectId 案件id
         * @param approvalId 审批流程id
         * @param filse 审批附件ID
         * @param remark 备注
         * @param reason 停办原因
         *
         */
        fun stopProject(
                projectId: String?,
                approvalId: String?,
                filse: ArrayList<String>?,
                remark: String,
                reason: String,
                subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )


        /**
         * 激活案件
         * @param projectId 案件id
         * @param approvalId 审批流程id
         * @param filse 审批附件ID
         * @param remark 备注
         * @param reason 激活原因
         *
         */
        fun activeProject(
                projectId: String?,
                approvalId: String?,
                filse: ArrayList<String>?,
                remark: String,
                reason: String,
                subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )


        /**
         * 归档案件
         * @param projectId 案件id
         * @param approvalId 审批流程id
         * @param filse 审批附件ID
         * @param remark 备注
         * @param reason 归档原因
         *
         */
        fun archiveProject(
                projectId: String?,
                approvalId: String?,
                filse: ArrayList<String>?,
                remark: String,
                reason: String,
                subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
        )


    }

}

/*
 * Sets out the view, presenter and module roles of an MVP screen that creates a project-operation
 * approval. The presenter gets the user's request through onCreateApproval and activity results
 * through onResult. The module asks the server whether the project needs approval. It then either
 * creates the approval or changes the project status directly, and it reports each result to a
 * DisposableSubscriber. The view is told about reason and process choices, file uploads and the
 * final result.
 */
package com.sysator.cicada.tools.approval.create

import android.content.Intent

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean

import io.reactivex.subscribers.DisposableSubscriber

interface ProjectOperationApprovalCreateContract {

    interface View : BaseView {

        fun showReasonSelected(reason: ReasonInfo)

        /**
         * 展示一个文件上传成功.
         * @param file 上传成功的文件，包含fileId.
         */
        fun handleUploadFile(file: FileBean)

        fun handleLinkFile(file: FileBean)
        /**
         * 文件上传失败.
         */
        fun showUploadFailed(file: FileBean)

        /**
         * 展示是否需要审批.
         */
        fun showUseApproval(useApproval: Boolean)

        /**
         * 展示审批流程选择结果.
         */
        fun showApprovalProcessSelected(approvalProcess: ApprovalProcessBean)

        /**
         * 展示审批创建结果.
         */
        fun showApprovalCreated(useApproval: Boolean)

    }

    interface Presenter : BasePresenter {

        /**
         * 进行审批创建.
         */
        fun onCreateApproval(approval: ProjectOperationBean)

        /**
         * resultCode comes before requestCode here, which is the reverse of
         * Activity.onActivityResult, so callers must swap the arguments when they forward them.
         */
        fun onResult(resultCode: Int, requestCode: Int, data: Intent?)

    }

    interface Module : BaseModule {

        /**
         * 文件上传回调.
         */
        fun getCallback(projectId: String, name: String, isOffice: Boolean,
                        subscriber: DisposableSubscriber<UploadCallbackBean>)

        /**
         * 是否需要走审批.
         */
        fun useApproval(projectId: String, type: Int, subscriber: DisposableSubscriber<Boolean>)

        /**
         * 无需审批，直接进行项目状态转变.
         */
        fun operateWithoutApproval(approval: ProjectOperationBean, subscriber: DisposableSubscriber<Boolean>)

        /**
         * 审批创建.
         */
        fun createApproval(approval: ProjectOperationBean, subscriber: DisposableSubscriber<Boolean>)
    }

}

/*
 * Defines the MVP roles of the receipt create and edit screen. The View shows state and upload
 * results. The Presenter takes user actions such as saving, the approval check and uploads. The
 * Module runs the requests and reports back through RxJava DisposableSubscriber callbacks.
 */
package com.sysator.cicada.tools.finance.receipt.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.receipt.ReceiptBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface ReceiptEditContract {
    interface View : BaseView {
        /**
         * Receives the outcome of the approval check, which the Module delivers as a Boolean.
         */
        fun showUseApproval(useApproval: Boolean)
        fun showTitle(title: String)
        fun showReceiptBean(initReceiptBean: ReceiptBean)

        /**
         * 创建成功
         */
        fun showCreateSuccess()
        fun handleUploadFile(file: FileBean)
        fun showUploadFailed(file: FileBean)
    }

    interface Presenter : BasePresenter {
        fun isReceiptChanged(receiptBean: ReceiptBean): Boolean
        fun isEditStatus(): Boolean
        fun onCreate(receiptBean: ReceiptBean)
        /**
         * Takes nullable project fields, while Module.checkUseApproval needs a non-null projectId,
         * so implementations must handle null before delegating.
         */
        fun checkUseApproval(projectId: String?, projectName: String?)
        /**
         * files may be null, so implementations have to cope with a missing list.
         */
        fun onUploadFile(projectId: String, files: ArrayList<FileBean>?)
    }

    interface Module : BaseModule {
        fun checkUseApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>)
        fun getFinanceId(subscriber: DisposableSubscriber<FinanceIdBean>)
        /**
         * Both create variants and editReceipt report their result to the subscriber only as a
         * Boolean.
         */
        fun createReceiptWithApproval(receiptBean: ReceiptBean, subscriber: DisposableSubscriber<Boolean>)
        fun createReceipt(receiptBean: ReceiptBean, subscriber: DisposableSubscriber<Boolean>)
        fun editReceipt(receiptBean: ReceiptBean, subscriber: DisposableSubscriber<Boolean>)

        fun getApprovalProcess(approvalProcessId: String, subscriber: DisposableSubscriber<ApprovalProcessBean>)
        /**
         * Asks for an upload callback for one file of a project, with isOffice passed through as
         * given.
         */
        fun getCallback(projectId: String, id: String, name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>)
    }
}

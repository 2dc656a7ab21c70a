/*
 * Declares the view, module and presenter sides of the create and edit contract screen. The
 * presenter takes user actions such as uploads and submit and calls the module. The module reports
 * its results through RxJava subscribers, and the outcomes are pushed to the view.
 */
package com.sysator.cicada.tools.finance.contract.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import io.reactivex.FlowableSubscriber
import io.reactivex.subscribers.DisposableSubscriber
import java.util.ArrayList

interface ContractEditContract {
    interface View : BaseView {
        fun init(contractBean: ContractBean)
        fun showUseApproval(useApproval: Boolean)
        fun showTitle(title: String)
        fun handleUploadFile(file: FileBean)
        fun showUploadFailed(file: FileBean)
        fun showCreateComplete()
    }

    /**
     * Each call delivers its result asynchronously to the subscriber passed in rather than
     * returning it.
     */
    interface Module : BaseModule {
        fun getFinanceId(subscriber: DisposableSubscriber<FinanceIdBean>)
        /**
         * projectId and id may be null, while name and isOffice are always required.
         */
        fun getCallback(projectId: String?, id: String?, name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>)
        fun editContract(contractBean: ContractBean, subscriber: DisposableSubscriber<Boolean>)
        fun createContract(contractBean: ContractBean, subscriber: DisposableSubscriber<Boolean>)
        fun createContractWithoutApproval(contractBean: ContractBean, subscriber: DisposableSubscriber<Boolean>)
        /**
         * The result is a Boolean per project, the same type the view receives in showUseApproval.
         */
        fun checkUseApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>)
        fun getApprovalDetail(approvalId: String, subscriber: FlowableSubscriber<ApprovalProcessBean>)
    }

    interface Presenter : BasePresenter {
        fun isEdit(): Boolean

        val lawFirmId: String

        /**
         * 对比原始数据 是否更改了信息
         */
        fun isContractChanged(contractBean: ContractBean): Boolean

        fun onUploadFile(projectId: String, files: ArrayList<FileBean>)
        fun onSubmit(contractBean: ContractBean)
    }
}

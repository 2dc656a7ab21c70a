package com.sysator.cicada.tools.approval.finance

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

/**
 * @功能描述 财务审批内容
 */
interface FinanceApprovalContentContract {


    /**
     * Network side of the finance approval screen. Each call delivers its result or error to the
     * subscriber passed in. Invoice and receivables changes report only a Boolean. Stamp, contract
     * and pay changes return a ChangeStateResult body.
     */
    interface Module : BaseModule {

        /**
         * 获取审批详情
         * @param manageId String
         * @param financeId String
         * @param subscriber DisposableSubscriber<FinanceContentBean>
         */
        fun getApprovalContent(manageId: String,
                               type: Int,
                               financeId: String?,
                               subscriber: DisposableSubscriber<FinanceContentBean>)

        /**
         * 发票审批流程处理
         * @param requestInvoice RequestInvoice
         * @param subscriber DisposableSubscriber<Boolean>
         */
        fun changeInvoiceState(requestInvoice: RequestInvoice,
                               subscriber: DisposableSubscriber<Boolean>)

        /**
         * 用印审批流程处理
         * @param requestStamp RequestStamp
         * @param subscriber DisposableSubscriber<ChangeStateResult>
         */
        fun changeStampState(requestStamp: RequestStamp,
                             subscriber: DisposableSubscriber<ChangeStateResult>)

        /**
         * 收款审批流程处理
         * @param requestReceivables RequestReceivables
         * @param subscriber DisposableSubscriber<Boolean>
         */
        fun changeReceivablesState(requestReceivables: RequestReceivables,
                                   subscriber: DisposableSubscriber<Boolean>)

        /**
         * 合同审批流程处理
         * @param requestContract RequestContract
         * @param subscriber DisposableSubscriber<ChangeStateResult>
         */
        fun changeContractState(requestContract: RequestContract,
                                subscriber: DisposableSubscriber<ChangeStateResult>)

        /**
         * 付款审批流程处理
         * @param requestPay RequestPay
         * @param subscriber DisposableSubscriber<ChangeStateResult>
         */
        fun changePayState(requestPay: RequestPay,
                           subscriber: DisposableSubscriber<ChangeStateResult>)


        /**
         * 自动生成文件编号通用接口
         * @param categoryId String --------类别ID
         * @param lawFirmId String ---- 律所ID
         * @param subscriber DisposableSubscriber<ArrayList<CaseNumberInfo>>
         */
        fun requestAutoNumberList(categoryId: String,
                                  lawFirmId: String,
                                  subscriber: DisposableSubscriber<ArrayList<CaseNumberInfo>>)


        /**
         * 获取用印合同冲突检测
         * @param projectId String
         * @param subscriber DisposableSubscriber<ConflictBean>
         */
        fun getContractStampConflict(projectId: String,
                                     subscriber: DisposableSubscriber<ConflictBean>)

        /**
         * 请求文件回调地址
         * @param name String
         * @param projectId String
         * @param isOffice Boolean
         * @param subscriber DisposableSubscriber<UploadCallbackBean>
         */
        fun getCallback(name: String, projectId: String, isOffice: Boolean,
                        subscriber: DisposableSubscriber<UploadCallbackBean>)


    }


    /**
     * Callbacks for the finance approval content screen.
     */
    interface View : BaseView {

        /**
         * Receives the approval detail once it has loaded.
         */
        fun showApprovalContent(approval: FinanceContentBean)
        /**
         * Signals that an approval state change has completed.
         */
        fun showApprovalStateChanged()
        /**
         * Receives the candidate file numbers for a category and law firm.
         */
        fun responseAutoNumberList(autoNumberList: ArrayList<CaseNumberInfo>)

        /**
         * Upload results arrive one FileBean per call, with success and failure kept apart.
         */
        fun handleUploadFile(it: FileBean)
        fun showUploadFailed(it: FileBean)

        /**
         * Receives the conflict check result for a contract or stamp approval.
         */
        fun showContractStampConflict(t: ConflictBean)

    }


    /**
     * Drives the finance approval content screen.
     */
    interface Presenter : BasePresenter {

        /**
         * Takes no ids, so the presenter must already hold the ids it needs.
         */
        fun onGetApprovalContent()

        /**
         * 审批处理
         * @param state Int
         * @param number String
         * @param remark String
         */
        fun onChangeApprovalState(state: Int, number: String, remark: String,
                                  files: ArrayList<FileBean>)


        /**
         * 自动生成文件编号
         * @param categoryId String
         * @param lawFirmId String
         */
        fun getAutoNumberList(categoryId: String, lawFirmId: String)


        /**
         * Uploads the given files. Outcomes go to the View's per-file callbacks.
         */
        fun onUploadFile(files: ArrayList<FileBean>?)

        /**
         * 用印审批处理
         * @param state Int
         * @param remark String
         * @param caseNumberInfo CaseNumberInfo?
         * @param files ArrayList<FileBean>
         */
        fun onChangeStampApprovalState(state: Int,
                                       remark: String,
                                       caseNumberInfo: CaseNumberInfo?,
                                       files: ArrayList<FileBean>)

        /**
         * 合同审批处理
         * @param state Int
         * @param remark String
         * @param caseNumberInfo CaseNumberInfo?
         * @param files ArrayList<FileBean>
         */
        fun onChangeContractApprovalState(state: Int,
                                       remark: String,
                                       caseNumberInfo: CaseNumberInfo?,
                                       files: ArrayList<FileBean>)

        /**
         * Requests the conflict check for the given project.
         */
        fun onGetContractStampConflict(projectId: String)

    }

}

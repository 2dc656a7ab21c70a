package com.sysator.cicada.tools.finance.pay.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.bean.FinanceIdBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.pay.PayBean
import io.reactivex.subscribers.DisposableSubscriber

/**
 * Data access for creating or editing a pay record; every call reports its result through the
 * given subscriber instead of returning it.
 */
interface IPayEditModule :BaseModule {

    fun getFinanceId(subscriber: DisposableSubscriber<FinanceIdBean>)

    fun getCallback(projectId: String, id: String, name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>)

    fun createPay(payBean: PayBean, subscriber: DisposableSubscriber<Boolean>)

    fun editPay(payBean: PayBean, subscriber: DisposableSubscriber<Boolean>)

    /**
     * The Boolean result tells whether approval is used for this project.
     */
    fun checkUseApproval(projectId: String, subscriber: DisposableSubscriber<Boolean>)

    fun createPayWithApproval(payBean: PayBean, subscriber: DisposableSubscriber<Boolean>)

    fun getApprovalProcess(approvalProcessId: String, subscriber: DisposableSubscriber<ApprovalProcessBean>)
}

/*
 * Links the approval process screen: the presenter asks the module for a list of processes or for
 * one process's detail, the module hands results to a DisposableSubscriber, and the presenter
 * forwards them to the view's show methods.
 */
package com.sysator.cicada.tools.approval.process

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface ApprovalProcessContract {
    interface View : BaseView {
        fun showProcesses(approvalProcessBeen: ArrayList<ApprovalProcessBean>)

        fun showProcessSelected(approvalProcessBean: ApprovalProcessBean)
    }

    interface Presenter : BasePresenter {
        fun onProcessSelected(approvalProcessBean: ApprovalProcessBean)
    }

    interface Module : BaseModule {
        fun getProcesses(projectId: String, type: Int, subscriber: DisposableSubscriber<ArrayList<ApprovalProcessBean>>)
        fun getProcessDetail(processId: String, subscriber: DisposableSubscriber<ApprovalProcessBean>)
    }
}

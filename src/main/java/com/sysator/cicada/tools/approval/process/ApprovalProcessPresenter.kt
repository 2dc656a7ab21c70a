/*
 * When subscribed, loads the processes for one project and type and shows only the valid ones;
 * when one is picked, fetches its detail and shows that. Each request's subscriber is passed to
 * addDisposable before the request is made.
 */
package com.sysator.cicada.tools.approval.process

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class ApprovalProcessPresenter(view: ApprovalProcessContract.View, module: ApprovalProcessContract.Module,
                               private val projectId: String, private val type: Int) : BasePresenterImpl<ApprovalProcessContract.View, ApprovalProcessContract.Module>(view, module), ApprovalProcessContract.Presenter {
    override fun subscribe() {
        with(module) {
            val adapter = object : DisposableSubscriberAdapter<ArrayList<ApprovalProcessBean>>(view) {
                override fun onNext(t: ArrayList<ApprovalProcessBean>) {
                    // Processes whose valid flag isn't 1 are dropped here, and the filtered list
                    // is copied into an ArrayList because the view takes that type.
                    view.showProcesses(ArrayList(t.filter { it.isValid() }))
                }
            }
            addDisposable(adapter)
            getProcesses(projectId, type, adapter)
        }
    }

    override fun onProcessSelected(approvalProcessBean: ApprovalProcessBean) {
        with(module) {
            val adapter = object : DisposableSubscriberAdapter<ApprovalProcessBean>(view) {
                override fun onNext(t: ApprovalProcessBean) {
                    view.showProcessSelected(t)
                }
            }
            addDisposable(adapter)
            // Only the picked bean's id is sent, and the view gets the freshly fetched bean, not
            // the one passed in.
            getProcessDetail(approvalProcessBean.id, adapter)
        }
    }
}

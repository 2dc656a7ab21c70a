/*
 * Connects the approver picker view to its module. The presenter builds a subscriber that routes
 * the loaded list to the view, registers it with addDisposable, and only then hands it to the
 * module to start the request.
 */
package com.sysator.cicada.cooperate.activity.chooseapproval

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.ApprovalDetail

/**
 * 选择审批人
 */
class ChooseApprovalPresenter(view: ChooseApprovalContract.View, module: ChooseApprovalContract.Module) : BasePresenterImpl<ChooseApprovalContract.View, ChooseApprovalContract.Module>(view, module), ChooseApprovalContract.Presenter {

    override fun loadApprovalList(type: Int) {
        object : DisposableSubscriberAdapter<ArrayList<ApprovalDetail>>(view) {
            override fun onNext(t: ArrayList<ApprovalDetail>?) {
                // A null payload is treated as an empty result rather than an error.
                if (t != null) {
                    view.showApprovalList(t)
                } else {
                    view.onLoadEmptyFinish()
                }
            }
        }.let {
            addDisposable(it)
            module.loadApprovalList(type, it)
        }
    }

    override fun subscribe() {
    }

}

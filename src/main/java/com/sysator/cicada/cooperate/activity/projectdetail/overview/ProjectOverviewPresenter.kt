/*
 * Passes an approval check from the view to the module and returns the Boolean result to the view
 * together with the ApprovalType it was asked about.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.overview

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.create.ApprovalType

class ProjectOverviewPresenter(view: ProjectOverviewContract.View, module: ProjectOverviewContract.Module) :
    BasePresenterImpl<ProjectOverviewContract.View, ProjectOverviewContract.Module>(view, module), ProjectOverviewContract.Presenter {

    override fun subscribe() {
    }

    override fun checkUserNeedApproval(projectId: String, type: ApprovalType) {
        getModule().checkUserNeedApproval(projectId, type, object :
            DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean?) {
                // t == true turns a null result into false, so the view receives a non-null flag
                // whenever onNext fires.
                view.onCheckApprovalSuccess(t == true, type)
            }
        })
    }
}

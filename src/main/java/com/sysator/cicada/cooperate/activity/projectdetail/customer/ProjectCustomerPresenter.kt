/*
 * Turns view requests into module calls, wrapping each in a DisposableSubscriberAdapter bound to
 * the view whose onNext forwards the loaded value to the matching view callback.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.customer

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.ProjectCustomerInfo
import com.sysator.cicada.lawcase.create.conflict.ConflictBean

class ProjectCustomerPresenter(view: ProjectCustomerContract.View, module: ProjectCustomerContract.Module) :
    BasePresenterImpl<ProjectCustomerContract.View, ProjectCustomerContract.Module>(view, module),
    ProjectCustomerContract.Presenter {
    override fun loadProjectCustomer(projectId: String?) {
        // The apply block runs while the argument is built, so the adapter is registered with
        // addDisposable before the module subscribes it.
        module.loadProjectCustomer(projectId,object:DisposableSubscriberAdapter<ProjectCustomerInfo>(view){
            override fun onNext(t: ProjectCustomerInfo?) {
                view.onProjectCustomerInfoLoad(t)
            }
        }.apply {
            addDisposable(this)
        })
    }

    override fun loadProjectConflict(projectId: String?,isSkip: Boolean) {
        module.loadProjectConflictInfo(projectId,object:DisposableSubscriberAdapter<ConflictBean>(view){
            override fun onNext(t: ConflictBean?) {
                // isSkip is only carried through to the view unchanged, alongside the result.
                view.onProjectConflictInfoLoad(t,isSkip)
            }
        }.apply {
            addDisposable(this)
        })
    }

    override fun subscribe() {

    }
}

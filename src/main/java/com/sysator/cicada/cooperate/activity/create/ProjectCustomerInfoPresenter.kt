/*
 * Runs the conflict check for the customer-info screen and shows or hides the view's loading
 * indicator around the request.
 */
package com.sysator.cicada.cooperate.activity.create

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.CheckConflictRequest
import com.sysator.cicada.lawcase.create.conflict.ConflictBean

class ProjectCustomerInfoPresenter(view: ProjectCustomerInfoContract.View, module: ProjectCustomerInfoContract.Module)
    : BasePresenterImpl<ProjectCustomerInfoContract.View, ProjectCustomerInfoContract.Module>(view, module),
        ProjectCustomerInfoContract.Presenter {

    override fun subscribe() {

    }

    override fun checkConflict(checkConflictRequest: CheckConflictRequest) {
        // The loading view is shown when the subscription starts and hidden once it completes, and
        // each ConflictBean received is handed to the view.
        val subscriber = object : DisposableSubscriberAdapter<ConflictBean>(view, false) {
            override fun onStart() {
                view.showLoadingView(true)
                super.onStart()
            }

            override fun onNext(t: ConflictBean) {
                view.updateConflictResult(t)
            }

            override fun onComplete() {
                super.onComplete()
                view.showLoadingView(false)
            }
        }
        module.checkConflict(checkConflictRequest, subscriber)
        // Registering the subscriber with the presenter lets the request be disposed together with
        // the presenter.
        addDisposable(subscriber)
    }
}

/*
 * Drives the signing-change screen. subscribe loads case types for the scope given at
 * construction, and transformCustomerState submits a customer operation. Each subscriber is
 * registered with addDisposable before the module starts its request, and results go to the view.
 */
package com.sysator.cicada.tools.customer.change.tosigning

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.tools.customer.change.OperationCustomerBean

class ChangeToSigningCustomerPresenter(
    view: ChangeToSigningCustomerContract.View,
    module: ChangeToSigningCustomerContract.Module,
    val projectScope: String
) : BasePresenterImpl<ChangeToSigningCustomerContract.View, ChangeToSigningCustomerContract.Module>(view, module),
    ChangeToSigningCustomerContract.Presenter {

    override fun subscribe() {
        onLoadCaseType(projectScope)
    }

    override fun onLoadCaseType(projectScope: String) {
        val subscriber = object : DisposableSubscriberAdapter<ProjectCreateListBean>(view, true) {
            override fun onNext(t: ProjectCreateListBean) {
                view.showProjectScope(t)
            }
        }
        // Registered before the request starts, so the subscriber is tracked before any value can
        // arrive.
        addDisposable(subscriber)
        module.loadCaseType(projectScope, subscriber)
    }


    override fun transformCustomerState(customerBean: OperationCustomerBean) {
        module.requestCustomerOperation(customerBean, object : DisposableSubscriberAdapter<Boolean>(view) {
            // The view is told for any emitted value, whether true or false.
            override fun onNext(t: Boolean) {
                view.responseCustomerOperation()
            }
        }.also { addDisposable(it) })
    }

}

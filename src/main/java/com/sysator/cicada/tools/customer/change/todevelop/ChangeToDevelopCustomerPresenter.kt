/*
 * Connects the screen to the module: each confirm becomes one request, and its subscriber is
 * registered with the base presenter through addDisposable.
 */
package com.sysator.cicada.tools.customer.change.todevelop

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.change.OperationCustomerBean

class ChangeToDevelopCustomerPresenter(
    view: ChangeToDevelopCustomerContract.View,
    module: ChangeToDevelopCustomerContract.Module
) : BasePresenterImpl<ChangeToDevelopCustomerContract.View, ChangeToDevelopCustomerContract.Module>(view, module),
    ChangeToDevelopCustomerContract.Presenter {
    override fun subscribe() {

    }

    override fun transformCustomerState(customerBean: OperationCustomerBean) {
        module.requestCustomerOperation(customerBean,object : DisposableSubscriberAdapter<Boolean>(view){
            // Any emitted value, true or false, tells the view to finish; errors are left to the
            // adapter, which is built with the view.
            override fun onNext(t: Boolean) {
                view.responseCustomerOperation()
            }
        }.also { addDisposable(it) })
    }
}

/*
 * Declares the three roles for this screen: the view is told when the operation is done, the
 * presenter takes the filled bean, and the module sends it and reports a Boolean through the
 * subscriber it is given.
 */
package com.sysator.cicada.tools.customer.change.todevelop

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.change.OperationCustomerBean
import io.reactivex.subscribers.DisposableSubscriber

interface ChangeToDevelopCustomerContract {
    interface View : BaseView {
        fun responseCustomerOperation()
    }

    interface Presenter : BasePresenter {
        fun transformCustomerState(customerBean: OperationCustomerBean)
    }

    interface Module : BaseModule {
        fun requestCustomerOperation(customerBean: OperationCustomerBean,subscriber: DisposableSubscriber<Boolean>)
    }
}

/*
 * Declares the three MVP roles for moving customers to signing status. The presenter asks the
 * module to change customer state or to load case types. The module reports back through
 * subscribers, and the presenter forwards their results to the view.
 */
package com.sysator.cicada.tools.customer.change.tosigning

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.tools.customer.change.OperationCustomerBean
import io.reactivex.subscribers.DisposableSubscriber

interface ChangeToSigningCustomerContract {

    interface View : BaseView {
        fun responseCustomerOperation()

        fun showProjectScope(projectList: ProjectCreateListBean)
    }

    interface Module : BaseModule {
        fun requestCustomerOperation(
                customerBean: OperationCustomerBean, subscriber: DisposableSubscriber<Boolean>)

        /**
         * Results arrive on the given subscriber, which the caller creates and owns.
         */
        fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>)
    }

    interface Presenter : BasePresenter {
        fun transformCustomerState(customerBean: OperationCustomerBean)

        fun onLoadCaseType(projectScope: String)
    }

}

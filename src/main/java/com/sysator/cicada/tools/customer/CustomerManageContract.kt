/*
 * Splits the customer list screen into view, module and presenter. The view either replaces its
 * list or appends a page, and the module delivers a page to a subscriber.
 */
package com.sysator.cicada.tools.customer

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface CustomerManageContract {
    interface View : BaseView {
        fun responseCustomerList(commentBeanList: ResponseCustomerBean)
        fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean)
    }

    interface Module : BaseModule {
        fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>)
    }

    interface Presenter : BasePresenter {
        /**
         * times[0] is the start date and times[1] is the end date.
         */
        fun changeType(times: Array<String>)
        fun onRefreshCustomerList()
        fun loadMoreCustomerList()
    }
}

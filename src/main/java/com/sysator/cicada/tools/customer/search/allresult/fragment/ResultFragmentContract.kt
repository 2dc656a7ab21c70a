/*
 * Sets the contract for the customer result screen. The module fetches a page and pushes it to a
 * subscriber. The view gets either a whole new list or one more page. The presenter starts a
 * refresh or a load-more.
 */
package com.sysator.cicada.tools.customer.search.allresult.fragment

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

import io.reactivex.subscribers.DisposableSubscriber

interface ResultFragmentContract {
    interface Module : BaseModule {
        /**
         * The result is delivered only through the subscriber, and the call returns no value.
         */
        fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>)
    }
    interface View : BaseView {
        fun responseCustomerList(commentBeanList: ResponseCustomerBean)
        fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean)
    }
    interface Presenter : BasePresenter {
        fun onRefreshCustomerList()

        fun loadMoreCustomerList()
    }
}

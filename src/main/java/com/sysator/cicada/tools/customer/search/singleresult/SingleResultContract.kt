/*
 * Declares the three roles of the single-result screen. The Module performs the customer-list
 * request and delivers the response into a subscriber supplied by the caller, the Presenter
 * exposes refresh and load-more, and the View receives either a replacing first page or an
 * appended page.
 */
package com.sysator.cicada.tools.customer.search.singleresult

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import io.reactivex.subscribers.DisposableSubscriber

interface SingleResultContract {
    interface Module : BaseModule {
        fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>)
    }

    interface Presenter : BasePresenter {
        fun onRefreshCustomerList()
        fun loadMoreCustomerList()
    }

    interface View : BaseView {
        fun responseCustomerList(commentBeanList: ResponseCustomerBean)
        fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean)
    }
}

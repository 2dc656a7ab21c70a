/*
 * Defines the MVP roles for this screen. The View receives the replaced or appended customer
 * pages, and the Presenter takes the refresh, load-more and search triggers from the View. The
 * Module performs the customer-list fetch with a request bean and delivers the result to a
 * subscriber.
 */
package com.sysator.cicada.tools.customer.lists.choicefollow

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 项目：Cicada
 * 描述：选择跟进对象
 */
interface ChoiceFollowUpContract {

    interface View : BaseView {
        fun responseCustomerList(commentBeanList: ResponseCustomerBean)

        fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean)
    }

    interface Presenter : BasePresenter {
        fun onRefreshCustomerList()

        fun loadMoreCustomerList()

        fun onSearch(keyWord: String)
    }

    interface Module : BaseModule {
        fun requestGetCustomerList(
            requestCustomerBean: RequestCustomerBean,
            subscriber: DisposableSubscriber<ResponseCustomerBean>
        )
    }
}

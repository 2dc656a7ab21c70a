/*
 * Defines the roles of the customer-selection screen. The presenter accepts refresh, load-more and
 * search calls. The module fetches one page of customers for a keyword into a subscriber. The view
 * receives the results.
 */
package com.sysator.cicada.cooperate.activity.selectcustomer

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.cooperate.entity.CustomerDetail
import com.sysator.cicada.cooperate.entity.SearchCustomerResponse

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface SelectCustomerContract {
    interface View : BaseView {
        /**
         * The presenter calls this for refresh and search results and responseMoreCustomerList for
         * load-more results, each with the response's count.
         */
        fun responseCustomerList(customerList: ArrayList<CustomerDetail>, count: Int)
        fun responseMoreCustomerList(customerList: ArrayList<CustomerDetail>, count: Int)
    }

    interface Module : BaseModule {
        fun requestGetCustomerList(keyword: String, page: Int, subscriber: DisposableSubscriber<SearchCustomerResponse>)
    }

    interface Presenter : BasePresenter {
        fun onRefreshCustomerList()
        fun loadMoreCustomerList()
        fun onSearch(keyword: String)
    }
}

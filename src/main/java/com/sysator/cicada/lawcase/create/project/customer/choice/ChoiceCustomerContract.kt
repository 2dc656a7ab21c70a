/*
 * Declares the MVP parts for choosing a customer from a paged list filtered by keyword. The module
 * fetches one page into a subscriber. The view gets a first page through responseCustomerList and
 * later pages through responseMoreCustomerList.
 */
package com.sysator.cicada.lawcase.create.project.customer.choice

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface ChoiceCustomerContract {

    interface Module: BaseModule {
        fun requestGetCustomerList(keyword: String, page: Int, subscriber: DisposableSubscriber<ArrayList<CustomerInfoDetailsBean>>)
    }

    interface View: BaseView {
        fun responseCustomerList(customerList: ArrayList<CustomerInfoDetailsBean>)
        fun responseMoreCustomerList(customerList: ArrayList<CustomerInfoDetailsBean>)
    }

    interface Presenter: BasePresenter {
        fun onRefreshCustomerList()
        fun loadMoreCustomerList()
        fun onSearch(keyWord: String)
    }
}

/*
 * Declares the MVP contract for the develop-customers list: the Module runs the customer-list and
 * filter-option requests and delivers results through RxJava DisposableSubscribers, the Presenter
 * exposes the user actions (refresh, paging, filters, user ids, member type), and the View
 * receives loaded pages and filter data.
 */
package com.sysator.cicada.tools.customer.lists.develop

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface DevelopCustomersContract{
    interface Module : BaseModule {
        /**
         * Results arrive through the subscriber passed in rather than a return value, so the
         * caller holds the subscription and can dispose it.
         */
        fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>)
        fun getFilter(subscriber: DisposableSubscriber<ArrayList<NormalFilter>>)
    }

    interface View : BaseView {
        fun responseCustomerList(commentBeanList: ResponseCustomerBean)
        fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean)
        fun showFilter(data: List<List<NormalFilter>>,selector : Array<NormalFilter>,headers : Array<String>)
    }
    interface Presenter : BasePresenter{
        fun onRefreshCustomerList()
        fun loadMoreCustomerList()
        fun onGetFilters()
        fun onClickFilter(filter : Array<NormalFilter>)
        fun addUserIds(searchUserIds: ArrayList<String>)
        fun onFilterWindowDismiss()
        fun changeType(memberType: String)
    }
}

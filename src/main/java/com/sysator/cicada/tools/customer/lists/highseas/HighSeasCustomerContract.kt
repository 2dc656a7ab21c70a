/*
 * Defines the contract between the high-seas customer screen, its presenter and its data module.
 * The View receives results and filter data, and the Presenter receives user actions such as
 * refresh, paging, filtering and member selection. The Module runs requests and passes their
 * results to the given DisposableSubscriber instead of returning them.
 */
package com.sysator.cicada.tools.customer.lists.highseas

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import io.reactivex.subscribers.DisposableSubscriber

interface HighSeasCustomerContract {

    interface View : BaseView {
        fun showFilter(data: List<List<NormalFilter>>, selector: Array<NormalFilter>, headers: Array<String>)
        fun responseCustomerList(commentBeanList: ResponseCustomerBean)
        fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean)
    }

    interface Presenter : BasePresenter {
        fun onRefreshCustomerList()
        fun loadMoreCustomerList()
        fun onGetFilters()

        /**
         * Receives the ids of the members picked in the member screen.
         */
        fun addUserIds(searchUserIds: ArrayList<String>)
        fun onClickFilter(filter: Array<NormalFilter>)
        fun onFilterWindowDismiss()
    }

    interface Module : BaseModule {
        /**
         * The list result arrives through the subscriber, and the request bean carries the query.
         */
        fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>)
        fun getFilter(subscriber: DisposableSubscriber<ArrayList<NormalFilter>>)
    }

}

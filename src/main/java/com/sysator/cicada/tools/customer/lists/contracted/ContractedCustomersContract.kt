/*
 * Defines the MVP contract for a customer list: the view receives either a first page or an
 * appended page of ResponseCustomerBean, plus filter options. The presenter takes user actions
 * such as refresh, load more, a filter choice, and type or user-id changes. The module fetches
 * customers and filters through RxJava DisposableSubscriber callbacks.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

import io.reactivex.subscribers.DisposableSubscriber

interface ContractedCustomersContract {

    interface View : BaseView {
        fun responseCustomerList(commentBeanList: ResponseCustomerBean)

        fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean)

        /**
         * Each inner list of data holds one filter's options; the current selector and the header
         * labels are passed with it as arrays.
         */
        fun showFilter(data: List<List<NormalFilter>>, selector: Array<NormalFilter>, headers: Array<String>)
    }

    interface Presenter : BasePresenter {

        fun addUserIds(searchUserIds: ArrayList<String>)

        fun changeType(memberType: String)

        fun onRefreshCustomerList()

        fun loadMoreCustomerList()

        fun onGetFilters()

        fun onClickFilter(filter: Array<NormalFilter>)

        fun onFilterWindowDismiss()
    }

    interface Module : BaseModule {

        fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>)

        fun getFilter(subscriber: DisposableSubscriber<ArrayList<ArrayList<NormalFilter>>>)
    }

}

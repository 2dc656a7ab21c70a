/*
 * Declares the MVP roles for this search screen. The Presenter takes the refresh, load-more and
 * keyword calls. The Module makes the customer-list request and delivers the response to a
 * DisposableSubscriber. The View receives each result, either as a replacement list or as an extra
 * page to append.
 */
package com.sysator.cicada.tools.customer.search.nochoice.customer

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

import io.reactivex.subscribers.DisposableSubscriber

interface CustomerSearchByNoChoiceContract {
    interface View: BaseView {
        /**
         * 获取用户列表
         *
         */
        fun responseCustomerList(commentBeanList: ResponseCustomerBean)

        /**
         * 获取更多用户列表
         *
         */
        fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean)
    }

    interface Presenter: BasePresenter {

        /**
         * 刷新用户列表
         */
        fun onRefreshCustomerList()

        /**
         * 加载更多用户列表
         */
        fun loadMoreCustomerList()

        /**
         * 搜索关键字
         *
         * @param keyword
         */
        fun inputKeyword(keyword: String)
    }

    /**
     * The result or error comes back through the given subscriber and not as a return value.
     */
    interface Module: BaseModule {
        /**
         * 获取用户列表
         *
         * @param requestCustomerBean
         * @param subscriber
         */
        fun requestGetCustomerList(requestCustomerBean: RequestCustomerBean, subscriber: DisposableSubscriber<ResponseCustomerBean>)
    }
}

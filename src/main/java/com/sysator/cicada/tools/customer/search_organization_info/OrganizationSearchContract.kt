/*
 * Defines the MVP contract for organization keyword search. The view asks the presenter to search,
 * the presenter drives the module's paged network call, and results go back to the view.
 */
package com.sysator.cicada.tools.customer.search_organization_info

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.view.refresh.RefreshLayout

import io.reactivex.subscribers.DisposableSubscriber

interface OrganizationSearchContract {
    interface Presenter:BasePresenter{
        /**
         * isLoadMore chooses between restarting at the first page and fetching the next one.
         */
        fun searchOrganizationKey(isLoadMore:Boolean,currentKeyWord:String)
    }
    interface View:BaseView{
        fun showGetData(isLoadMore: Boolean,t:ResponseOrganizationKeyBean)
        fun refreshLayout():RefreshLayout
    }

    interface Module:BaseModule{
        /**
         * Results are delivered to the given subscriber instead of being returned.
         */
        fun loadOrganizationKey(keyword:String,page:Int,subscribe: DisposableSubscriber<ResponseOrganizationKeyBean>)
        fun loadOrganizationInfo(keyword:String,subscribe: DisposableSubscriber<OrganizationSearchBean>)
    }

}

/*
 * Defines the MVP contract for organization lookup by name. Presenter.searchOrganizationName
 * matches View.updateOrganizationList, and the Module's paged key search supplies the data.
 * Presenter.loadOrganizationDetail matches View.showOrganizationInfo, and
 * Module.loadOrganizationInfo fetches the details. Module calls deliver their responses through
 * the DisposableSubscriberAdapter they are given rather than as return values.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.search_organization_info.Data
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean
import com.sysator.cicada.tools.customer.search_organization_info.ResponseOrganizationKeyBean

interface OrganizationBaseInfoContract {
    interface Module: BaseModule {
        fun loadOrganizationInfo(organizationName:String,subscriber: DisposableSubscriberAdapter<OrganizationSearchBean>)

        /**
         * Page size and page number are passed as strings instead of numbers.
         */
        fun  searchOrganizationKeyName(key:String,pageSize: String,pageNum:String,subscriberAdapter: DisposableSubscriberAdapter<ResponseOrganizationKeyBean>)
    }
    interface Presenter: BasePresenter {
        fun loadOrganizationDetail(organizationName:String)

        fun searchOrganizationName(key:String)
    }
    interface View: BaseView {
        fun showOrganizationInfo(organizationSearchBean: OrganizationSearchBean)

        fun updateOrganizationList(organizationSearchList: List<Data>)
    }
}

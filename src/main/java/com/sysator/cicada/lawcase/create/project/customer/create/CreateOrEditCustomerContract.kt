/*
 * Defines the MVP contract for the customer create/edit screen. The Presenter takes user actions
 * and asks the Module to run network requests. Results then flow back to the View through its
 * callbacks.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CheckCustomerExistResponse
import com.sysator.cicada.bean.CustomerRepeatInfo
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

import io.reactivex.subscribers.DisposableSubscriber

interface CreateOrEditCustomerContract {
    /**
     * These are the callbacks the presenter calls with results; continueCreateCustomer and
     * showExistError are the two outcomes of a contact-existence check.
     */
    interface View : BaseView {
        fun showOrganizationInfo(t: OrganizationSearchBean)
        fun responseOrganizationDetails(t: OrganizationDetailBean)
        fun continueCreateCustomer()
        /**
         * The list passed here may be null.
         */
        fun showExistError(customerRepeatInfoList: ArrayList<CustomerRepeatInfo>?)
    }

    interface Presenter : BasePresenter {
        fun searchOrganization(keyWord: String)
        fun getOrganizationDetails(id: String)
        fun checkContactExist(name: String, contactInfos: ArrayList<ContactsInfoBean>)
    }

    /**
     * Each Module method starts a request and returns nothing; results arrive only through the
     * subscriber it is given.
     */
    interface Module : BaseModule {
        fun loadOrganizationInfo(
            keyWord: String,
            subscriberAdapter: DisposableSubscriberAdapter<OrganizationSearchBean>
        )

        fun responstOrganizationDetail(
            id: String,
            subscriber: DisposableSubscriber<OrganizationDetailBean>
        )

        fun checkContactExist(
            name: String,
            contactInfos: ArrayList<ContactsInfoBean>,
            subscriber: DisposableSubscriber<CheckCustomerExistResponse>
        )
    }
}

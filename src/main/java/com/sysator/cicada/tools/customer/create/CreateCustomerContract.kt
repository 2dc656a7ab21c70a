/*
 * Declares the three roles of the new-customer screen. The Presenter takes requests from the
 * screen. The Module runs each request as a network call and reports back through an RxJava
 * subscriber that the caller passes in. The View receives the outcomes. Only the interfaces are
 * fixed here, so the order of calls depends on the classes that implement them.
 */
package com.sysator.cicada.tools.customer.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CheckCustomerExistResponse
import com.sysator.cicada.bean.CustomerRepeatInfo
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.CreateCustomerBean
import com.sysator.cicada.tools.customer.search_organization_info.Data
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 描述：新建客户契约
 */
interface CreateCustomerContract {

    interface Presenter : BasePresenter {
        fun createCustomer(customerBean: CreateCustomerBean)
        fun searchOrganization(keyWord: String)
        /**
         * Here name may be null, but Module.checkContactExist requires a non-null name, so an
         * implementation must settle a null name before passing it on.
         */
        fun checkContactExist(name: String?,
                              contactInfos: ArrayList<ContactsInfoBean>)

        /**加载案件类型*/
        fun onLoadCaseType(businessType: String)
    }

    /**
     * None of these return a value. continueCreateCustomer and responseCreateCustomer take no
     * arguments, so the view must work from its own state when they are called.
     */
    interface View : BaseView {
        fun showOrganizationInfo(enterpriseInformation: OrganizationSearchBean)
        fun showExistError(errorInfo: String, customerRepeatInfoList: ArrayList<CustomerRepeatInfo>)
        fun continueCreateCustomer()
        fun responseCreateCustomer()

        /**显示案件类型*/
        fun showProjectScope(projectScope: ProjectCreateListBean)
    }

    /**
     * Each method returns nothing, and its result or error reaches the caller only through the
     * subscriber it is given.
     */
    interface Module : BaseModule {
        fun loadOrganizationInfo(keyword: String, subscriber: DisposableSubscriberAdapter<OrganizationSearchBean>)
        fun uploadOrganizationInfo(oSB: OrganizationSearchBean, subscriber: DisposableSubscriberAdapter<Data>)
        fun checkContactExist(name: String,
                              contactInfos: ArrayList<ContactsInfoBean>,
                              subscriber: DisposableSubscriber<CheckCustomerExistResponse>)

        /**加载案件类型*/
        fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>)
        /**
         * The created customer's CustomerId is delivered to the subscriber, not returned.
         */
        fun requestCreateCustomer(customerBean: CreateCustomerBean, subscriber: DisposableSubscriber<CustomerId>)
    }

}

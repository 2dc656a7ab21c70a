package com.sysator.cicada.tools.customer.edit

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.tools.customer.CreateCustomerBean
import com.sysator.cicada.tools.customer.CustomerDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.Data
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean
import io.reactivex.subscribers.DisposableSubscriber

/**
 * Holds the view, presenter and module interfaces of the customer edit screen, so the three layers
 * share one contract.
 */
class EditCustomerContract {

    /**
     * Screen side: receives results from the presenter. showOrganizationInfo and showProjectScope
     * must accept null.
     */
    interface View : BaseView {

        /**
         * Carries no data; the call itself signals that creation finished.
         */
        fun responseCreateCustomer()

        /**
         * show customer details.
         */
        fun requestCustomerDetails(customerBean: CustomerDetailBean)

        /**
         * show organization info.
         */
        fun showOrganizationInfo(organizationSearchBean: OrganizationSearchBean)

        /**
         * show case type
         */
        fun showProjectScope(ans: ProjectCreateListBean)

    }

    /**
     * Mediates between View and Module; each method starts a request whose outcome reaches the
     * View callbacks.
     */
    interface Presenter : BasePresenter {

        /**
         * create a customer.
         */
        fun createCustomer(
                customerBean: com.sysator.cicada.tools.customer.CreateCustomerBean
        )

        /**
         * search a business organization according to a given keyword.
         */
        fun searchOrganization(keyWord: String)

        /**
         * load all case type.
         */
        fun onLoadCaseType(businessType: String)
    }

    /**
     * Data side: no method returns a value, and every result is delivered through the subscriber
     * passed in.
     */
    interface Module : BaseModule {

        /**
         * upload organization info.
         *
         * @param oSB the organization info.
         */
        fun uploadOrganizationInfo(oSB: OrganizationSearchBean, subscriberAdapter: DisposableSubscriberAdapter<Data>)

        /**
         * load an organization's information.
         */
        fun loadOrganizationInfo(keyWord: String, subscriberAdapter: DisposableSubscriberAdapter<OrganizationSearchBean>)

        /**
         * create a customer.
         */
        fun requestCreateCustomer(
                customerBean: com.sysator.cicada.tools.customer.CreateCustomerBean,
                subscriber: DisposableSubscriber<Boolean>
        )

        /**
         * get a customer's details.
         */
        fun responstCustomerDetails(id: String, subscriberAdapter: DisposableSubscriber<CustomerDetailBean>)

        /**
         * load all case type.
         */
        fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>)
    }

}

/*
 * Defines the MVP contract for creating a customer. The presenter takes a CreateCustomerBean or a
 * request for the share-scope setting. The module runs the matching network calls and passes each
 * result to a DisposableSubscriberAdapter. The view learns the outcome through one of three
 * callbacks.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CheckCustomerExistResponse
import com.sysator.cicada.bean.SysConfigVO
import com.sysator.cicada.cooperate.entity.CreateCustomerResponse
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.tools.customer.CreateCustomerBean

interface CreateCustomerContract {

    interface Presenter : BasePresenter {
        /**
         * Runs the duplicate check and, only when no duplicate is reported, the creation itself.
         */
        fun createCustomer(createCustomerBean: CreateCustomerBean)
        fun loadNewCustomerShareScope()
    }

    interface View : BaseView {
        fun onCreateCustomerSuccess(customerId: String?, createCustomerBean: CreateCustomerBean)
        /**
         * Called in place of onCreateCustomerSuccess when the existence check reports a match;
         * name is the submitted customer name.
         */
        fun onCustomerRepeat(check: CheckCustomerExistResponse, name: String?)
        fun onCustomerShareScopeLoaded(config: SysConfigVO?)
    }

    interface Module : BaseModule {
        fun checkExist(
            createCustomerBean: CreateCustomerBean,
            subscriber: DisposableSubscriberAdapter<CheckCustomerExistResponse>
        )

        fun createCustomer(
            createCustomerBean: CreateCustomerBean,
            subscriber: DisposableSubscriberAdapter<CreateCustomerResponse>
        )

        /**
         * The subscriber receives the whole ApiResponse, not only its data.
         */
        fun fetchNewCustomerShareScope(subscriber: DisposableSubscriberAdapter<ApiResponse<SysConfigVO>>)
    }
}

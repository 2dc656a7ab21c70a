/*
 * Drives customer creation as two chained requests. The module's existence check runs first, and
 * only an exists flag of true stops the flow with onCustomerRepeat. Otherwise the same bean is
 * sent to createCustomer. Loading the share scope is a separate single request. Each subscriber is
 * passed to addDisposable when it is created, and subscribe and unSubscribe do nothing.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CheckCustomerExistResponse
import com.sysator.cicada.bean.SysConfigVO
import com.sysator.cicada.cooperate.entity.CreateCustomerResponse
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.tools.customer.CreateCustomerBean

class CreateCustomerPresenter(view: CreateCustomerContract.View, module: CreateCustomerContract.Module) :
    BasePresenterImpl<CreateCustomerContract.View, CreateCustomerContract.Module>(view, module),
    CreateCustomerContract.Presenter {
    override fun createCustomer(createCustomerBean: CreateCustomerBean) {
        module.checkExist(
            createCustomerBean,
            object : DisposableSubscriberAdapter<CheckCustomerExistResponse>(view, false) {
                override fun onNext(t: CheckCustomerExistResponse?) {
                    // A null response or a null exists flag counts as no duplicate, so creation
                    // proceeds.
                    if (t?.exists == true) {
                        view.onCustomerRepeat(t, createCustomerBean.name)
                    } else {
                        module.createCustomer(createCustomerBean, object :
                            DisposableSubscriberAdapter<CreateCustomerResponse>(view, false) {
                            override fun onNext(t: CreateCustomerResponse?) {
                                // All three conditions must hold. For example, status "success"
                                // with customerId "" triggers no callback, and any response that
                                // fails a condition leaves the view without a result from this
                                // method.
                                if (t != null && t.status == "success" && !t.customerId.isNullOrBlank()) {
                                    view.onCreateCustomerSuccess(t.customerId, createCustomerBean)
                                }
                            }
                        }.also {
                            // The inner subscriber only exists once the check has answered, so it
                            // is registered at that point rather than together with the outer one.
                            addDisposable(it)
                        })
                    }
                }
            }.also {
                addDisposable(it)
            })
    }

    override fun loadNewCustomerShareScope() {
        module.fetchNewCustomerShareScope(object : DisposableSubscriberAdapter<ApiResponse<SysConfigVO>>(view,
            false) {
            override fun onNext(t: ApiResponse<SysConfigVO>?) {
                // A null response passes null on, so the view must handle a missing config.
                view.onCustomerShareScopeLoaded(t?.data)
            }
        }.also {
            addDisposable(it)
        })
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
    }

}

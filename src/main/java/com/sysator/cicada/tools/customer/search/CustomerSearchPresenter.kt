/*
 * Presenter for customer search that passes the view and module to BasePresenterImpl. subscribe is
 * empty, so nothing starts when it is initialized.
 */
package com.sysator.cicada.tools.customer.search

import com.sysator.cicada.base.mvp.BasePresenterImpl

class CustomerSearchPresenter(view: CustomerSearchContract.View, module: CustomerSearchContract.Module) : BasePresenterImpl<CustomerSearchContract.View, CustomerSearchContract.Module>(view, module), CustomerSearchContract.Presenter {

    /**
     * 初始化
     */
    override fun subscribe() { }
}

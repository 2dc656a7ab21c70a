/*
 * Loads the associated invoices when the presenter is subscribed and passes the list to the view.
 * The project and income ids are fixed at construction, so each call to subscribe repeats the same
 * query.
 */
package com.sysator.cicada.tools.finance.receipt.associated

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.finance.receipt.AssociatedInvoiceBean

class AssociatedInvoicePresenter(view: AssociatedInvoiceContract.View, module: AssociatedInvoiceModule, val projectId: String, val incomeId: String?)
    : BasePresenterImpl<AssociatedInvoiceContract.View, AssociatedInvoiceContract.Module>(view, module), AssociatedInvoiceContract.Presenter {
    override fun subscribe() {
        getIncomeRecord(projectId, incomeId)
    }

    private fun getIncomeRecord(projectId: String, incomeId: String?) {
        // Only onNext is overridden here. Errors and completion are left to
        // DisposableSubscriberAdapter, which is also given the view.
        module.requestIncomeRecord(projectId, incomeId, object : DisposableSubscriberAdapter<ArrayList<AssociatedInvoiceBean>>(view) {
            override fun onNext(data: ArrayList<AssociatedInvoiceBean>) {
                view.responseIncomeRecord(data)
            }
        })
    }
}

/*
 * Ties the invoice detail view to its module: each method starts one module request with a
 * subscriber that forwards onNext to a single view callback. subscribe loads the detail for the
 * invoiceId given at construction, while the withdraw and urge calls take their ids on each call.
 */
package com.sysator.cicada.tools.finance.invoice.detail

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.finance.list.InvoiceDetailBean

class InvoiceDetailPresenter(view: IInvoiceDetailView, module: IInvoiceDetailModule, private val invoiceId: String) : BasePresenterImpl<IInvoiceDetailView, IInvoiceDetailModule>(view, module), IInvoiceDetailPresenter {

    override fun subscribe() {
        // apply runs while the argument is built, so addDisposable registers the subscriber before
        // the module subscribes it to the stream; the other two methods follow the same order.
        module.getInvoiceDetail(invoiceId, object : DisposableSubscriberAdapter<InvoiceDetailBean>(view) {
            override fun onNext(t: InvoiceDetailBean) {
                view.showInvoiceDetail(t)
            }
        }.apply { addDisposable(this) })
    }

    override fun requestDeleteContract(financeId: String, approveId: String) {
        module.getDeleteContract(financeId, approveId, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.deleteContractSuccess()
            }
        }.apply { addDisposable(this) })
    }

    override fun requestUrge(financeId: String, approveType: String, approveId: String) {
        module.requestUrge(financeId, approveType, approveId, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.responseUrge()
            }
        }.apply { addDisposable(this) })
    }
}

/*
 * Connects the receipt detail view to IReceiptModule. Each method builds an anonymous
 * DisposableSubscriberAdapter bound to the view and registers it with addDisposable. It then
 * passes the adapter to the module, and onNext forwards the result to one view callback. Only
 * onNext is overridden, so errors are handled by the adapter itself.
 */
package com.sysator.cicada.tools.finance.receipt.detail

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.finance.list.ReceiptDetailBean

class ReceiptDetailPresenter(
    view: IReceiptView,
    module: IReceiptModule,
    private val receiptId: String
) :
    BasePresenterImpl<IReceiptView, IReceiptModule>(view, module),
    IReceiptPresenter {

    /**
     * Loads the detail for the receiptId that was fixed at construction.
     */
    override fun subscribe() {
        module.getReceiptDetail(receiptId, object : DisposableSubscriberAdapter<ReceiptDetailBean>(view) {
            override fun onNext(t: ReceiptDetailBean) {
                view.showReceiptDetail(t)
            }
        }.apply {
            // The argument is evaluated before the module call, so registration happens before the
            // request is subscribed.
            addDisposable(this)
        })
    }

    override fun requestDeleteContract(financeId: String, approveId: String) {
        module.getDeleteContract(financeId, approveId, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // The Boolean value is ignored, so deleteContractSuccess runs on any onNext,
                // including false.
                view.deleteContractSuccess()
            }
        }.apply {
            addDisposable(this)
        })
    }

    override fun requestUrge(financeId: String, approveType: String, approveId: String) {
        module.requestUrge(financeId, approveType, approveId, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // As with deletion, t is unused and responseUrge fires on any emitted value.
                view.responseUrge()
            }
        }.apply {
            addDisposable(this)
        })
    }
}

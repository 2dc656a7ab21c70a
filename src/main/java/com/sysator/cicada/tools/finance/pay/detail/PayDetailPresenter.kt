/*
 * Connects the pay-detail view to the module. Each action builds an anonymous
 * DisposableSubscriberAdapter bound to the view, registers it with addDisposable, then passes it
 * to the matching module call. Its onNext hands the result to a view callback. The pay id comes in
 * at construction and is used by subscribe.
 */
package com.sysator.cicada.tools.finance.pay.detail

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.finance.list.PayDetailBean

class PayDetailPresenter(view: IPayDetailView,
                         module: IPayDetailModule,
                         private val payId: String) : BasePresenterImpl<IPayDetailView, IPayDetailModule>(view, module), IPayDetailPresenter {

    override fun subscribe() {
        val subscriber = object : DisposableSubscriberAdapter<PayDetailBean>(view) {
            override fun onNext(t: PayDetailBean) {
                view.showPayDetail(t)
            }

        }
        // Registered before the request starts, so the subscriber is already tracked when the
        // module subscribes it.
        addDisposable(subscriber)
        module.getPayDetail(payId, subscriber)
    }

    override fun requestDeleteContract(financeId: String, approveId: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            // The emitted Boolean is not inspected, so any value reaching onNext calls
            // deleteContractSuccess.
            override fun onNext(t: Boolean) {
                view.deleteContractSuccess()
            }

        }
        addDisposable(subscriber)
        module.getDeleteContract(financeId, approveId, subscriber)
    }

    override fun requestUrge(financeId: String, approveType: String, approveId: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            // As with deletion, any emitted value triggers responseUrge whatever the Boolean
            // holds.
            override fun onNext(t: Boolean) {
                view.responseUrge()
            }

        }
        addDisposable(subscriber)
        module.requestUrge(financeId, approveType, approveId, subscriber)
    }

}

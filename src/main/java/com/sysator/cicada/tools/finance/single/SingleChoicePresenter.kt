/*
 * Chooses one option list by the type label given at construction and pushes it to the view.
 * subscribe() matches type against fixed labels and calls the matching ISingleChoiceModule loader
 * with an anonymous DisposableSubscriberAdapter. That subscriber is registered with addDisposable
 * before the load starts. Each onNext forwards the list to view.showResult, in some branches after
 * dropping disabled items. A label matching no branch loads nothing, and the view receives no
 * result.
 */
package com.sysator.cicada.tools.finance.single

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

/**
 * type must equal one of the labels in subscribe() exactly; there is no trimming, case folding or
 * fallback mapping.
 */
class SingleChoicePresenter(view: ISingleChoiceView,module: ISingleChoiceModule,val type: String): BasePresenterImpl<ISingleChoiceView, ISingleChoiceModule>(view, module),ISingleChoicePresenter {

    /**
     * Each call starts a new load and registers a new subscriber, so calling it twice sends the
     * list to showResult twice.
     */
    override fun subscribe() {
        when(type){
            "支付方式" -> {
                // apply runs addDisposable before the subscriber is passed to the loader, so it is
                // already registered when a fixed list emits synchronously during that call.
                module.loadPay(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t)
                    }

                }.apply { addDisposable(this) })
            }
            "支出类型" -> {
                module.loadPayType(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        // Items with isDisable set are removed before display; five returned items
                        // with two disabled show three. The receipt, stamp, customer-state, tag
                        // and work-type branches filter the same way, while the fixed lists pass
                        // through unchanged.
                        view.showResult(t.filterNot { it.isDisable })
                    }

                }.apply { addDisposable(this) })
            }
            "收款类型" -> {
                module.loadReceiptType(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t.filterNot { it.isDisable })
                    }

                }.apply { addDisposable(this) })
            }
            "用章类型" -> {
                module.loadStampTypeList(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t.filterNot { it.isDisable })
                    }

                }.apply { addDisposable(this) })
            }
            "代理模式" -> {
                module.loadAgencyModeList(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t)
                    }

                }.apply { addDisposable(this) })
            }
            "发票类型" -> {
                module.loadInvoiceType(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t)
                    }

                }.apply { addDisposable(this) })
            }
            "业务类型" -> {
                // This server-backed list is shown without the isDisable filter used by the other
                // remote branches.
                module.loadProjectType(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t)
                    }

                }.apply { addDisposable(this) })
            }
            "签约客户状态" -> {
                module.loadSigningCustomerType(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t.filterNot { it.isDisable })
                    }

                }.apply { addDisposable(this) })
            }
            "开发客户状态" -> {
                module.loadDevelopCustomerType(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t.filterNot { it.isDisable })
                    }

                }.apply { addDisposable(this) })
            }
            "客户标签" -> {
                module.loadCustomerTag(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t.filterNot { it.isDisable })
                    }

                }.apply { addDisposable(this) })
            }
            "工作类型" -> {
                module.loadTimeType(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t.filterNot { it.isDisable })
                    }

                }.apply { addDisposable(this) })
            }
            "记录行为" -> {
                // The label "记录行为" selects loadRecordType, the fixed list of communication
                // methods.
                module.loadRecordType(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {

                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t)
                    }

                }.apply { addDisposable(this) })
            }
            "诉讼付款方式" -> {
                module.loadPaymentList(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {
                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t)
                    }

                }.apply { addDisposable(this) })
            }
            "其他付款方式" -> {
                module.loadPaymentList2(object : DisposableSubscriberAdapter<List<SingleItemBean>>(view, false) {
                    override fun onNext(t: List<SingleItemBean>) {
                        view.showResult(t)
                    }

                }.apply { addDisposable(this) })
            }
            else -> {

            }
        }
    }

}

/*
 * Presenter for the stamp detail screen: subscribe loads the detail for the stampId given at
 * construction, and the two request methods revoke or urge. Each call wraps a view callback in a
 * DisposableSubscriberAdapter, registers it with addDisposable, and only then hands it to the
 * module.
 */
package com.sysator.cicada.tools.finance.stamp.detail

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.finance.list.StampDetailBean

class StampDetailPresenter(view: IStampDetailView, module: IStampDetailModule, private val stampId: String) : BasePresenterImpl<IStampDetailView, IStampDetailModule>(view, module), IStampDetailPresenter {

    override fun subscribe() {
        val module = getModule()
        val subscriber = object : DisposableSubscriberAdapter<StampDetailBean>(view) {

            override fun onNext(t: StampDetailBean) {
                // The time shown keeps only the part before T, with dashes turned to dots, so
                // yyyy-MM-ddTHH:mm becomes yyyy.MM.dd; a null time stays null.
                view.showDetail(
                    t.copy(
                        time = t.time?.substringBefore("T")?.replace("-", ".")
                    )
                )
            }
        }
        addDisposable(subscriber)
        module.getStampDetail(stampId, subscriber)
    }

    override fun requestDeleteContract(financeId: String, approveId: String) {
        val module = getModule()
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {

            // Called for whichever Boolean the module emits; the value itself is not checked.
            override fun onNext(t: Boolean) {
                view.deleteContractSuccess()
            }
        }
        addDisposable(subscriber)
        module.getDeleteContract(financeId, approveId, subscriber)
    }

    override fun requestUrge(financeId: String, approveType: String, approveId: String) {
        val module = getModule()
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {

            override fun onNext(t: Boolean) {
                view.responseUrge()
            }
        }
        addDisposable(subscriber)
        module.requestUrge(financeId, approveType, approveId, subscriber)
    }
}

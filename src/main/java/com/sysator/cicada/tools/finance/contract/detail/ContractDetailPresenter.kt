/*
 * Connects the contract detail screen to its data module. Each action builds a subscriber tied to
 * the view, registers it with addDisposable, and then passes it to a module call. Results come
 * back through onNext to a matching view callback. When the detail loads, every dash in the start
 * and end times is changed to a dot before the view sees it.
 */
package com.sysator.cicada.tools.finance.contract.detail

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.finance.list.ContractDetailBean

/**
 * 合同详情
 */
class ContractDetailPresenter(
    view: ContractDetailContract.View,
    module: ContractDetailContract.Module,
    private val contractId: String?
) : BasePresenterImpl<ContractDetailContract.View, ContractDetailContract.Module>(
    view,
    module
),
    ContractDetailContract.Presenter {
    override fun subscribe() {
        val subscriber = object :
            DisposableSubscriberAdapter<ContractDetailBean>(
                view
            ) {
            override fun onNext(t: ContractDetailBean) {
                // copy leaves the received bean unchanged and builds a display copy: every "-"
                // becomes ".", and a null time stays null.
                view.showContractDetail(
                    t.copy(
                        startTime = t.startTime?.replace("-", "."),
                        endTime = t.endTime?.replace("-", ".")
                    )
                )
            }
        }
        // The subscriber is registered before the request is issued, so it is already tracked when
        // results arrive.
        addDisposable(subscriber)
        module.getContractDetail(contractId, subscriber)
    }

    override fun requestDeleteContract(financeId: String, approveId: String) {
        val subscriber = object :
            DisposableSubscriberAdapter<Boolean>(
                view
            ) {
            // The emitted Boolean is ignored, so any emitted value is treated as a successful
            // delete.
            override fun onNext(t: Boolean) {
                view.deleteContractSuccess()
            }
        }
        addDisposable(subscriber)
        module.getDeleteContract(financeId, approveId, subscriber)
    }

    override fun requestUrge(financeId: String, approveType: String, approveId: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(
            view
        ) {
            // As with delete, the Boolean value is not checked; any emission triggers the urge
            // response.
            override fun onNext(t: Boolean) {
                view.responseUrge()
            }
        }
        addDisposable(subscriber)
        module.requestUrge(financeId, approveType, approveId, subscriber)
    }

}

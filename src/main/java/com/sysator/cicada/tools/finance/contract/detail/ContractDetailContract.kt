/*
 * Defines the three roles of the contract detail screen: the presenter takes the user's urge and
 * delete actions, the module runs each request into a DisposableSubscriber, and the view receives
 * the loaded detail and the urge and delete outcomes.
 */
package com.sysator.cicada.tools.finance.contract.detail

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.finance.list.ContractDetailBean
import io.reactivex.subscribers.DisposableSubscriber

interface ContractDetailContract {
    interface View: BaseView {
        fun showContractDetail(detailBean: ContractDetailBean)
        fun responseUrge()
        fun deleteContractSuccess()
    }

    interface Module: BaseModule {
        /**
         * contractId may be null; ContractDetailModule sends an empty string instead.
         */
        fun getContractDetail(contractId: String?, subscriber: DisposableSubscriber<ContractDetailBean>)
        fun requestUrge(financeId: String, approveType:String, approveId: String, subscriber: DisposableSubscriber<Boolean>)
        fun getDeleteContract(financeId: String, approveId: String, subscriber: DisposableSubscriber<Boolean>)
    }

    interface Presenter: BasePresenter {
        fun requestUrge(financeId: String, approveType: String, approveId: String)
        fun requestDeleteContract(financeId: String, approveId: String)
    }
}

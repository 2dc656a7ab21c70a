/*
 * Declares the contract for loading invoices associated with a project income: the module fetches
 * them into a subscriber, and the view receives the resulting list.
 */
package com.sysator.cicada.tools.finance.receipt.associated

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.finance.receipt.AssociatedInvoiceBean
import io.reactivex.subscribers.DisposableSubscriber

interface AssociatedInvoiceContract {
    interface Module : BaseModule {
        /**
         * Results arrive asynchronously through the subscriber rather than as a return value.
         */
        fun requestIncomeRecord(projectId: String, incomeId: String?, subscriber: DisposableSubscriber<ArrayList<AssociatedInvoiceBean>>)
    }

    interface Presenter : BasePresenter

    interface View : BaseView {
        fun responseIncomeRecord(datas: ArrayList<AssociatedInvoiceBean>)
    }
}

/*
 * Contract for linking receipts to an invoice: the module fetches records for a project and an
 * optional invoice id through an RxJava subscriber, and the view receives the list in
 * responseIncomeRecord.
 */
package com.sysator.cicada.tools.finance.invoice.associated

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.finance.invoice.AssociatedReceiptsBean
import io.reactivex.subscribers.DisposableSubscriber

interface AssociatedReceiptsContract {

    interface Presenter : BasePresenter

    interface View : BaseView {
        /**
         * Receives the full list of linkable receipt records.
         */
        fun responseIncomeRecord(datas: ArrayList<AssociatedReceiptsBean>)
    }

    interface Module : BaseModule {
        fun requestIncomeRecord(projectId: String, invoiceId: String?, subscriber: DisposableSubscriber<ArrayList<AssociatedReceiptsBean>>)
    }
}

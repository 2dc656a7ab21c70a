/*
 * Loads the income records for one project and invoice as soon as the presenter is subscribed,
 * then pushes the list to the view.
 */
package com.sysator.cicada.tools.finance.invoice.associated

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.finance.invoice.AssociatedReceiptsBean

class AssociatedReceiptsPresenter(
    view: AssociatedReceiptsContract.View,
    module: AssociatedReceiptsModule,
    val projectId:String,
    val invoiceId:String?
) :
    BasePresenterImpl<AssociatedReceiptsContract.View, AssociatedReceiptsContract.Module>(view, module),
    AssociatedReceiptsContract.Presenter {
    /**
     * Uses the ids fixed at construction, so each call to subscribe sends a fresh request.
     */
    override fun subscribe() {
        getIncomeRecord(projectId,invoiceId)
    }

    private fun getIncomeRecord(projectId: String, invoiceId: String?){
        module.requestIncomeRecord(projectId,invoiceId, object : DisposableSubscriberAdapter<ArrayList<AssociatedReceiptsBean>>(view){
            // Only onNext is handled here; every other callback comes from
            // DisposableSubscriberAdapter, which is built with the view.
            override fun onNext(t: ArrayList<AssociatedReceiptsBean>) {
                view.responseIncomeRecord(t)
            }
        })
    }

}

/*
 * Presenter for a finance detail screen: each public method builds a one-off subscriber, registers
 * it with addDisposable, then hands it to the module call that performs the request, so results
 * reach the view only through that subscriber's onNext. loadFinanceDetail picks one of six module
 * loaders by FinanceType and forwards the typed detail to the matching view callback. The access,
 * urge, recall and delete calls follow the same shape; the last four report success through a view
 * method that takes no data. Nothing is started in subscribe, so the view must call these methods
 * itself.
 */
package com.sysator.cicada.cooperate.activity.financedetail

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.FinanceContractDetail
import com.sysator.cicada.cooperate.entity.FinanceDetail
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.cooperate.entity.FinanceInvoiceDetail
import com.sysator.cicada.cooperate.entity.FinancePayDetail
import com.sysator.cicada.cooperate.entity.FinanceProjectDetail
import com.sysator.cicada.cooperate.entity.FinanceStampDetail

/**
 * The view and module are handed to BasePresenterImpl, which supplies the view, module and
 * addDisposable used by every method below.
 */
class FinanceDetailPresenter(view: FinanceDetailContract.View, module: FinanceDetailContract.Module): BasePresenterImpl<FinanceDetailContract.View, FinanceDetailContract.Module>(view, module), FinanceDetailContract.Presenter {

    /**
     * Left empty: subscribing makes no request, and loading starts only from loadFinanceDetail or
     * loadUserProjectAccess.
     */
    override fun subscribe() {
    }

    /**
     * The branches differ only in detail type, module loader and view callback, and detailId is
     * passed on unchanged; for example INCOME with an id goes to loadFinanceIncomeDetail and, on a
     * non-null result, to onFinanceIncomeDetailLoad.
     */
    override fun loadFinanceDetail(type: ProjectFinanceFragment.FinanceType, detailId: String) {
        when(type){
            ProjectFinanceFragment.FinanceType.PROJECT -> {
                val subscriber = object: DisposableSubscriberAdapter<FinanceProjectDetail>(view) {
                    override fun onNext(detail: FinanceProjectDetail?) {
                        // A null item is dropped, so the view gets no callback for it.
                        detail?.let {
                            view.onFinanceProjectDetailLoad(it)
                        }
                    }
                }
                // Registered before the module call, so the subscriber is already tracked when the
                // request starts; the same order is kept in every branch and method.
                addDisposable(subscriber)
                module.loadFinanceProjectDetail(detailId, subscriber)
            }
            ProjectFinanceFragment.FinanceType.CONTRACT -> {
                val subscriber = object: DisposableSubscriberAdapter<FinanceContractDetail>(view) {
                    override fun onNext(detail: FinanceContractDetail?) {
                        detail?.let {
                            view.onFinanceContractDetailLoad(it)
                        }
                    }
                }
                addDisposable(subscriber)
                module.loadFinanceContractDetail(detailId, subscriber)
            }
            ProjectFinanceFragment.FinanceType.STAMP -> {
                val subscriber = object: DisposableSubscriberAdapter<FinanceStampDetail>(view) {
                    override fun onNext(detail: FinanceStampDetail?) {
                        detail?.let {
                            view.onFinanceStampDetailLoad(it)
                        }
                    }
                }
                addDisposable(subscriber)
                module.loadFinanceStampDetail(detailId, subscriber)
            }
            ProjectFinanceFragment.FinanceType.INCOME -> {
                val subscriber = object: DisposableSubscriberAdapter<FinanceIncomeDetail>(view){
                    override fun onNext(detail: FinanceIncomeDetail?) {
                        detail?.let {
                            view.onFinanceIncomeDetailLoad(it)
                        }
                    }
                }
                addDisposable(subscriber)
                module.loadFinanceIncomeDetail(detailId, subscriber)
            }
            ProjectFinanceFragment.FinanceType.INVOICE -> {
                val subscriber = object:DisposableSubscriberAdapter<FinanceInvoiceDetail>(view){
                    override fun onNext(detail: FinanceInvoiceDetail?) {
                        detail?.let {
                            view.onFinanceInvoiceDetailLoad(it)
                        }
                    }
                }
                addDisposable(subscriber)
                module.loadFinanceInvoiceDetail(detailId, subscriber)
            }
            ProjectFinanceFragment.FinanceType.PAY -> {
                val subscriber = object: DisposableSubscriberAdapter<FinancePayDetail>(view){
                    override fun onNext(detail: FinancePayDetail?) {
                        detail?.let {
                            view.onFinancePayDetailLoad(it)
                        }
                    }
                }
                addDisposable(subscriber)
                module.loadFinancePayDetail(detailId, subscriber)
            }
        }
    }

    override fun loadUserProjectAccess(projectId: String) {
        val subscriber = object: DisposableSubscriberAdapter<ArrayList<String>>(view) {
            override fun onNext(accessList: ArrayList<String>?) {
                // A null list is ignored, while an empty list is still forwarded to the view.
                accessList?.let { view.onUserProjectAccessLoaded(it) }
            }
        }
        addDisposable(subscriber)
        module.fetchUserProjectAccess(projectId, subscriber)
    }

    /**
     * financeDetail may be null and is passed to the module as is.
     */
    override fun urgeApproval(financeDetail: FinanceDetail?) {
        val subscriber = object: DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            // The response body is not read; any onNext counts as success.
            override fun onNext(response: EmptyApiResponse?) {
                view.onApprovalUrgeSuccess()
            }
        }
        addDisposable(subscriber)
        module.urgeApproval(financeDetail, subscriber)
    }

    /**
     * Reports through the same onApprovalUrgeSuccess as urgeApproval, so the callback alone does
     * not tell the view which urge succeeded.
     */
    override fun urgeProject(approvalId: String?) {
        val subscriber = object: DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(response: EmptyApiResponse?) {
                view.onApprovalUrgeSuccess()
            }
        }
        addDisposable(subscriber)
        module.urgeProject(approvalId, subscriber)
    }

    /**
     * Same pattern as the urge calls, with financeDetail passed through unchecked and success
     * reported through onApprovalRecallSuccess.
     */
    override fun recallApproval(financeDetail: FinanceDetail?) {
        val subscriber = object: DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(response: EmptyApiResponse?) {
                view.onApprovalRecallSuccess()
            }
        }

        addDisposable(subscriber)
        module.recallApproval(financeDetail, subscriber)
    }

    /**
     * Any onNext, whatever its body, is reported as onApprovalDeleteSuccess.
     */
    override fun deleteApproval(financeDetail: FinanceDetail?) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(response: EmptyApiResponse?) {
                view.onApprovalDeleteSuccess()
            }
        }
        addDisposable(subscriber)
        module.deleteApproval(financeDetail, subscriber)
    }
}

/*
 * Turns view actions on the finance screen into module requests and routes each success back to
 * its own view callback. Every method builds a DisposableSubscriberAdapter tied to the view,
 * registers it with addDisposable and only then hands it to the matching module method. Each
 * subscriber overrides only onNext, so every other callback keeps the adapter's behaviour. Only
 * the approval check passes a value on to the view. Every other success arrives as a call with no
 * arguments.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.cooperate.entity.ApprovalSwitchInfo
import com.sysator.cicada.cooperate.entity.EditFinanceContractBean
import com.sysator.cicada.cooperate.entity.EditFinanceIncomeBean
import com.sysator.cicada.cooperate.entity.EditFinanceInvoiceBean
import com.sysator.cicada.cooperate.entity.EditFinancePayBean
import com.sysator.cicada.cooperate.entity.EditFinanceStampBean
import com.sysator.cicada.cooperate.entity.EmptyApiResponse

/**
 * The view and module passed in are stored by BasePresenterImpl, and every method below reads them
 * from there.
 */
class CreateFinancePresenter(view: CreateFinanceContract.View, module: CreateFinanceContract.Module) :
    BasePresenterImpl<CreateFinanceContract.View, CreateFinanceContract.Module>(view, module),
    CreateFinanceContract.Presenter {

    override fun checkUserNeedApproval(financeType: ApprovalType) {
        val subscriber = object : DisposableSubscriberAdapter<ApprovalSwitchInfo>(view) {
            override fun onNext(t: ApprovalSwitchInfo?) {
                // Only switch == 1 gives true. A switch of 0 gives false, and so does the response
                // the module rewrites from code 4003001. A null result also gives false, because
                // the safe call yields null and null == 1 is false.
                view.onUserNeedApprovalLoaded(t?.switch == 1)
            }
        }
        // The subscriber is registered before the module call starts the chain, so the presenter
        // already holds it when the request begins.
        addDisposable(subscriber)
        module.checkUserNeedApproval(financeType, subscriber)
    }

    override fun createContract(bean: EditFinanceContractBean) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                // The EmptyApiResponse is ignored, and reaching onNext is taken as success.
                view.onContractCreateSuccess()
            }
        }
        addDisposable(subscriber)
        module.createContract(bean, subscriber)
    }

    override fun createStamp(stamp: EditFinanceStampBean) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onStampCreateSuccess()
            }

        }
        // Each method makes its own subscriber, so running create calls at the same time registers
        // one disposable each.
        addDisposable(subscriber)
        module.createStamp(stamp, subscriber)
    }

    override fun createIncome(income: EditFinanceIncomeBean) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onIncomeCreateSuccess()
            }
        }
        addDisposable(subscriber)
        module.createIncome(income, subscriber)
    }

    override fun createInvoice(invoice: EditFinanceInvoiceBean) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onInvoiceCreateSuccess()
            }
        }
        addDisposable(subscriber)
        module.createInvoice(invoice, subscriber)
    }

    override fun createPay(pay: EditFinancePayBean) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onPayCreateSuccess()
            }
        }
        addDisposable(subscriber)
        module.createPay(pay, subscriber)
    }

    /**
     * Edit results go to separate view callbacks from create results, so the view can tell an
     * update from a new record.
     */
    override fun editContract(bean: EditFinanceContractBean) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onContractEditSuccess()
            }
        }
        addDisposable(subscriber)
        module.editContract(bean, subscriber)
    }

    override fun editStamp(stamp: EditFinanceStampBean) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onStampEditSuccess()
            }
        }
        addDisposable(subscriber)
        module.editStamp(stamp, subscriber)
    }

    override fun editIncome(income: EditFinanceIncomeBean) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onIncomeEditSuccess()
            }
        }
        addDisposable(subscriber)
        // Income edits send the bean as it is. Only updateIncomeExecuteState moves invoices into
        // invoiceIds before sending.
        module.editIncome(income, subscriber)
    }

    override fun editInvoice(invoice: EditFinanceInvoiceBean) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onInvoiceEditSuccess()
            }
        }
        addDisposable(subscriber)
        module.editInvoice(invoice, subscriber)
    }

    override fun editPay(pay: EditFinancePayBean) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                view.onPayEditSuccess()
            }
        }
        addDisposable(subscriber)
        module.editPay(pay, subscriber)
    }

    /**
     * The module changes incomeBean in place before the request, so the view's copy has invoices
     * set to null after this call.
     */
    override fun updateIncomeExecuteState(incomeBean: EditFinanceIncomeBean) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                // The view hears of a change in execute state only after the server accepts it.
                // Nothing is updated ahead of time.
                view.onUpdateIncomeExecuteSuccess()
            }
        }
        addDisposable(subscriber)
        module.updateIncomeExecuteState(incomeBean,subscriber)
    }

    /**
     * No request starts here. Every request waits for an explicit view action.
     */
    override fun subscribe() {
    }
}

/*
 * Keeps the income tax form for the input screen, applies each edit from the view, and redraws the
 * view only when a value actually changes. A default IncomeTax acts as the reset template, and
 * both subscribe and a successful return from the result screen restore the form from it.
 * onCalculate hands the current form object to the module and opens the result screen when a
 * result arrives.
 */
package com.sysator.cicada.tools.calculator.incometax.input

import android.app.Activity
import android.content.Intent

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.calculator.incometax.IncomeTax
import com.sysator.cicada.tools.calculator.incometax.IncomeTaxResult
import com.sysator.cicada.tools.calculator.incometax.IncomeType

class IncomeTaxPresenter(view: IIncomeTaxView, module: IIncomeTaxModule) : BasePresenterImpl<IIncomeTaxView, IIncomeTaxModule>(view, module), IIncomeTaxPresenter {
    /**
     * In this class it is only copied and compared against, so it keeps the starting values used
     * for every reset.
     */
    private val default = IncomeTax()
    private var incomeTax = default.copy()

    override fun subscribe() {
        // IncomeTax is a data class, so this compares field values. The form is replaced only when
        // it differs from the default, but the view is redrawn either way.
        if (incomeTax != default) {
            incomeTax = default.copy()
        }
        view.showIncomeTax(incomeTax)
    }

    override fun getIncomeType(): IncomeType {
        return incomeTax.incomeType
    }

    override fun getIncomeTypes(): List<IncomeType> {
        return IncomeTax.incomeTypes
    }

    override fun onIncomeTypeSelected(incomeType: IncomeType) {
        if(incomeTax.incomeType!= incomeType){
            // Changing type starts from a fresh IncomeTax, so the amounts and calculation method
            // entered for the previous type are dropped.
            incomeTax = IncomeTax().copy(incomeType = incomeType)
            view.showIncomeTax(incomeTax)
        }
    }

    override fun onCalMethodSelected(calMethod: Int) {
        if (calMethod != incomeTax.calMethod) {
            // This mutates the current form object in place rather than replacing it.
            incomeTax.calMethod = calMethod
            view.showIncomeTax(incomeTax)
        }
    }

    override fun onIncomeSetting(income: String) {
        if (incomeTax.amount != income) {
            incomeTax.amount = income
            view.showIncomeTax(incomeTax)
        }
    }

    /**
     * The same input feeds a different field for each income type: TYPE_1 stores social security,
     * TYPE_5 stores costing loss, and TYPE_8 stores the original amount. For any other type, the
     * value is ignored.
     */
    override fun onEditSocialSecuritySetting(socialSecurity: String) {
        val incomeType = incomeTax.incomeType
        if (incomeType == IncomeTax.TYPE_1) {
            if (incomeTax.socialSecurity != socialSecurity) {
                incomeTax.socialSecurity = socialSecurity
                view.showIncomeTax(incomeTax)
            }
        } else if (incomeType == IncomeTax.TYPE_5) {
            if (incomeTax.costingLoss != socialSecurity) {
                incomeTax.costingLoss = socialSecurity
                view.showIncomeTax(incomeTax)
            }
        } else if (incomeType == IncomeTax.TYPE_8) {
            if (incomeTax.originalAmount != socialSecurity) {
                incomeTax.originalAmount = socialSecurity
                view.showIncomeTax(incomeTax)
            }
        }
    }

    /**
     * TYPE_1 stores this value as freeAmount and TYPE_8 stores it as reasonableFee. For any other
     * type, the value is dropped.
     */
    override fun onFreeAmountSetting(freeAmount: String) {
        val incomeType = incomeTax.incomeType
        if (incomeType == IncomeTax.TYPE_1) {
            if (incomeTax.freeAmount != freeAmount) {
                incomeTax.freeAmount = freeAmount
                view.showIncomeTax(incomeTax)
            }
        } else if (incomeType == IncomeTax.TYPE_8) {
            if (incomeTax.reasonableFee != freeAmount) {
                incomeTax.reasonableFee = freeAmount
                view.showIncomeTax(incomeTax)
            }
        }
    }

    override fun onCalculate() {
        val module = this.module
        // Field edits made after this point still mutate this same object. A type change or a
        // reset, however, swaps in a new object, which the callback won't see.
        val incomeTax = this.incomeTax
        val subscriber = object : DisposableSubscriberAdapter<IncomeTaxResult>(view) {
            override fun onNext(t: IncomeTaxResult) {
                // This reads the local incomeTax that was sent, not the presenter's current form.
                view.openResultActivity(incomeTax, t)
            }
        }
        addDisposable(subscriber)
        module.calculate(incomeTax, subscriber)
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reset the form after returning successfully from the result screen
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            subscribe()
        }
    }

}

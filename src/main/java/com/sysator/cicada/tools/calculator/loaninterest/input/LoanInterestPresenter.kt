/*
 * Holds one mutable LoanInterest form that the input screen edits through view callbacks, and
 * pushes the whole form back to the view after each real change. Every setter compares the new
 * value with the current field and does nothing when they are equal, so repeated selections cause
 * no redraw. subscribe resets the form to defaults, shows it and starts fetching the newest LPR.
 * onCalculate sends the current form to the module and, when a result arrives, opens the result
 * screen with both.
 */
package com.sysator.cicada.tools.calculator.loaninterest.input

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterest
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterestResult
import com.sysator.cicada.tools.calculator.loaninterest.LoanType
import com.sysator.cicada.tools.calculator.loaninterest.PaymentMethod
import com.sysator.cicada.tools.calculator.loaninterest.Rate
import com.sysator.cicada.tools.calculator.penalsum.NewestLPR

class LoanInterestPresenter(view: ILoanInterestView, module: ILoanInterestModule) :
    BasePresenterImpl<ILoanInterestView, ILoanInterestModule>(view, module), ILoanInterestPresenter {

    /**
     * Reference copy of the defaults that is never edited here; loanInterest is a separate copy,
     * so edits to its fields leave default untouched and subscribe can compare against it and
     * restore it.
     */
    private val default = LoanInterest()
    private var loanInterest = default.copy()

    override fun subscribe() {
        // A new copy is made only when the form differs from the defaults; an untouched form keeps
        // its instance.
        if (loanInterest != default) {
            loanInterest = default.copy()
        }
        view.showLoanInterest(loanInterest)
        // Runs on every subscribe, so the LPR shown is refreshed each time the screen subscribes.
        getNewestLPR()
    }

    override fun onLoanTypeSelected(it: LoanType) {
        if (loanInterest.loanType != it) {
            loanInterest.loanType = it
            // Both amounts are cleared on a type change so an amount typed for the previous type
            // is not carried over.
            loanInterest.fundAmount = null
            loanInterest.commercialAmount = null
            // Only the rate for the chosen type is reset: choosing TYPE_HOUSE_FUND sets fundRate
            // to FUND_RATE_100 and leaves commercialRate as it was; any other type sets
            // commercialRate to COMMERCIAL_RATE_1001 and leaves fundRate.
            when (loanInterest.loanType) {
                LoanInterest.TYPE_HOUSE_FUND -> loanInterest.fundRate = LoanInterest.FUND_RATE_100
                else -> loanInterest.commercialRate = LoanInterest.COMMERCIAL_RATE_1001
            }

            view.showLoanInterest(loanInterest)
        }
    }

    override fun getCurrentLoanType(): LoanType {
        return loanInterest.loanType
    }

    override fun onFundAmountSetting(fundAmount: String) {
        if (loanInterest.fundAmount != fundAmount) {
            loanInterest.fundAmount = fundAmount
            view.showLoanInterest(loanInterest)
        }
    }

    override fun onFundRateSelected(rate: Rate) {
        if (loanInterest.fundRate != rate) {
            loanInterest.fundRate = rate
            view.showLoanInterest(loanInterest)
        }
    }

    override fun onCommercialAmountSetting(commercialAmount: String) {
        if (loanInterest.commercialAmount != commercialAmount) {
            loanInterest.commercialAmount = commercialAmount
            view.showLoanInterest(loanInterest)
        }
    }

    override fun onCommercialLPRBasePointSetting(basePoint: String) {
        if (loanInterest.basePoint != basePoint) {
            loanInterest.basePoint = basePoint
            view.showLoanInterest(loanInterest)
        }
    }

    override fun onCommercialRateSelected(rate: Rate) {
        if (loanInterest.commercialRate != rate) {
            loanInterest.commercialRate = rate
            view.showLoanInterest(loanInterest)
        }
    }

    override fun onYearSelected(year: String) {
        if (loanInterest.year != year) {
            loanInterest.year = year
            view.showLoanInterest(loanInterest)
        }
    }

    override fun getCurrentYear(): String {
        // An unset year is returned as an empty string instead of null.
        return loanInterest.year ?: ""
    }

    override fun getCurrentFundRate(): Rate {
        return loanInterest.fundRate
    }

    override fun getCurrentCommercialRate(): Rate {
        return loanInterest.commercialRate
    }

    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        if (loanInterest.paymentMethod != paymentMethod) {
            loanInterest.paymentMethod = paymentMethod
            view.showLoanInterest(loanInterest)
        }
    }

    override fun onCalculate() {
        // The form instance is captured here, so onNext opens the result with the object that was
        // sent to calculate even if subscribe later replaces this.loanInterest with a fresh copy.
        val loanInterest = this.loanInterest
        val subscriber = object : DisposableSubscriberAdapter<LoanInterestResult>(view) {
            override fun onNext(t: LoanInterestResult) {
                view.openResultActivity(loanInterest, t)
            }
        }
        // The subscriber is registered with addDisposable before the module is called, so it is
        // tracked from the start of the work.
        addDisposable(subscriber)
        module.calculate(loanInterest, subscriber)
    }

    override fun getNewestLPR() {
        val subscriber = object : DisposableSubscriberAdapter<NewestLPR>(view) {
            // The LPR may be null and is passed to the view unchanged.
            override fun onNext(t: NewestLPR?) {
                view.showNewestLPR(t)
            }
        }
        addDisposable(subscriber)
        module.getNewestLPR(subscriber)
    }
}

/*
 * Keeps one mutable PenalSum as the form state, updates it from each view event, and redraws the
 * view only when a value actually changes. subscribe resets the state to a fresh default.
 * onCalculate hands the current state to the module and forwards each result to the view.
 */
package com.sysator.cicada.tools.calculator.penalsum.input

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.calculator.penalsum.PenalSum
import com.sysator.cicada.tools.calculator.penalsum.PenalSumResult
import com.sysator.cicada.tools.calculator.penalsum.Rate
import com.sysator.cicada.utils.ToastUtils

import org.joda.time.DateTime

class PenalSumInputPresenter(view: IPenalSumInputView, module: IPenalSumInputModule)
    : BasePresenterImpl<IPenalSumInputView, IPenalSumInputModule>(view, module), IPenalSumInputPresenter {
    /**
     * Built lazily once and never edited. It is the reference for spotting edits and the source of
     * fresh copies.
     */
    private val defaultPenalSum by lazy {
        PenalSum()
    }
    private var penalSum: PenalSum = defaultPenalSum.copy()
    override fun subscribe() {
        // Data-class equality keeps an untouched form as it is, while any edit made since the last
        // subscribe is discarded.
        if (penalSum != defaultPenalSum) {
            penalSum = defaultPenalSum.copy()
        }
        view.showPenalSum(penalSum)
    }

    override fun onSubjectSetting(subject: String) {
        if (subject != penalSum.amount) {
            penalSum.amount = subject
            view.showPenalSum(penalSum)
        }
    }

    override fun onRateTypeSelected(rateType: Rate) {
        if (rateType != penalSum.rateType) {
            penalSum.rateType = rateType
            view.showPenalSum(penalSum)
        }
    }

    override fun onRateValueSetting(rateValue: String) {
        // One input feeds two properties: the multiplier for bank and LPR types, and the fixed
        // rate for any other type.
        if (penalSum.rateType == PenalSum.DEFAULT_BANK || penalSum.rateType == PenalSum.DEFAULT_LPR) {
            if (rateValue != penalSum.multiper) {
                penalSum.multiper = rateValue
                view.showPenalSum(penalSum)
            }
        } else if (rateValue != penalSum.rate) {
            penalSum.rate = rateValue
            view.showPenalSum(penalSum)
        }
    }

    override fun onStartTimeSelected(startTime: DateTime) {
        // LPR rates are only available from 2013-10-28 onwards
        if (penalSum.rateType == PenalSum.DEFAULT_LPR &&
                (startTime < DateTime(2013, 10, 28, 0, 0))) {
            // A rejected date leaves startTime unchanged and skips the redraw.
            ToastUtils.showToast("超出时间范围")
        } else {
            if (startTime != penalSum.startTime) {
                penalSum.startTime = startTime
                view.showPenalSum(penalSum)
            }
        }
    }

    override fun onEndTimeSelected(endTime: DateTime) {
        if (endTime != penalSum.endTime) {
            penalSum.endTime = endTime
            view.showPenalSum(penalSum)
        }
    }

    override fun onCalculate() {
        // Captured locally so each result is paired with the exact object that was sent, even if
        // subscribe later swaps this.penalSum for a new copy.
        val penalSum = this.penalSum
        module.calculate(penalSum, object : DisposableSubscriberAdapter<PenalSumResult>(view) {
            override fun onNext(t: PenalSumResult) {
                view.openPenalSumResultActivity(penalSum, t)
            }
        }.apply { addDisposable(this) })
    }

    override val rateType: Rate?
        get() = penalSum.rateType
}

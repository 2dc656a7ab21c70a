/*
 * Keeps one mutable calculation request in step with the view as the user edits the debt, paid
 * amount, rate type, contract rate and dates, then sends a dash-dated copy to the module for
 * calculation. subscribe must run first, because it creates the request that every other handler
 * reads or writes. The rate handlers remember the last contract rate separately for types 4 and 5
 * and for the other types, so switching type brings that value back. Dates are stored as
 * "yyyy.MM.dd" strings and compared as text, which orders correctly because every field is
 * zero-padded and fixed-width.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.utils.ToastUtils
import java.math.BigDecimal
import java.text.DecimalFormat
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class DelayInterestPresenter(view: IDelayInterestView, module: IDelayInterestModule) : BasePresenterImpl<IDelayInterestView, IDelayInterestModule>(view, module), IDelayInterestPresenter {
    /**
     * Reading it before subscribe throws UninitializedPropertyAccessException.
     */
    private lateinit var delayInterestRequest: DelayInterestRequest
    private val dateTimeFormatter = DateTimeFormat.forPattern("yyyy.MM.dd")
    /**
     * oldRate holds the last contract rate for types 1 to 3, and oldPbc holds it for types 4 and
     * 5; oldPbc starts at "1", matching the third element of those two types.
     */
    private var oldRate = ""
    private var oldPbc = "1"

    override fun subscribe() {
        val rateType = getRateTypeList()[0]
        // Starts with an empty debt, a paid amount of "0.00", the first rate type, today as the
        // start date and an empty end date.
        delayInterestRequest = DelayInterestRequest("", "0.00", rateType, DateTime.now().toString("yyyy.MM.dd"), "")
        view.showDebt(delayInterestRequest.debt)
        view.showNormal(delayInterestRequest.normal)
        view.showRate(delayInterestRequest.rate)
        view.showContractRate(delayInterestRequest.rate.third)
        view.showStartTime(delayInterestRequest.startTime)
        view.showEndTime(delayInterestRequest.endTime)
    }

    override fun getRateTypeList(): List<Triple<Int, String, String>> {
        return arrayListOf(Triple(1, "日利率", ""),
                Triple(2, "月利率", ""),
                Triple(3, "年利率", ""),
                Triple(4, "人民银行同期利率", "1"),
                Triple(5, "贷款市场报价利率", "1"))
    }

    override fun getRequest(): DelayInterestRequest {
        return delayInterestRequest
    }

    override fun onDebtChanged(debt: String) {
        // Empty input clears the debt; any other input is formatted to two decimals, e.g. "12.3"
        // becomes "12.30". Non-numeric text makes BigDecimal throw NumberFormatException.
        val doubleDebt = if (debt.isNotEmpty()) DecimalFormat("0.00").format(BigDecimal(debt)) else ""
        delayInterestRequest.debt = doubleDebt
        view.showDebt(doubleDebt)
    }

    override fun onNormallyChanged(normal: String) {
        // Empty input becomes "0.00" rather than empty, so onCalculate can always parse it.
        val doubleNormally = if (normal.isNotEmpty()) DecimalFormat("0.00").format(BigDecimal(normal)) else "0.00"
        delayInterestRequest.normal = doubleNormally
        view.showNormal(delayInterestRequest.normal)
    }

    override fun onRateChanged(rate: Triple<Int, String, String>) {
        // The third element of the passed triple is replaced by the rate remembered for its group.
        delayInterestRequest.rate = rate.copy(third = if (rate.first == 4 || rate.first == 5) oldPbc else oldRate)
        if (rate.first == 4) {
            // A start date before the publication date is moved up to it with a toast, while an
            // earlier end date is cleared instead.
            if (delayInterestRequest.startTime < "1991.04.21") {
                delayInterestRequest.startTime = "1991.04.21"
                ToastUtils.showToast("人民银行基准利率发布于1991年4月21日")
            }
            if (delayInterestRequest.endTime < "1991.04.21") {
                delayInterestRequest.endTime = ""
            }
        }
        if (rate.first == 5) {
            if (delayInterestRequest.startTime < "2013.10.28") {
                delayInterestRequest.startTime = "2013.10.28"
                ToastUtils.showToast("${rate.second}发布于2013年10月28日")
            }
            if (delayInterestRequest.endTime < "2013.10.28") {
                delayInterestRequest.endTime = ""
            }
        }
        view.showRate(delayInterestRequest.rate)
        view.showStartTime(delayInterestRequest.startTime)
        view.showEndTime(delayInterestRequest.endTime)
    }

    override fun onContractRateChanged(rate: String) {
        // Empty or zero input gives ""; otherwise trailing zeros are dropped, e.g. "0.0500"
        // becomes "0.05".
        val doubleRate = if (rate.isNotEmpty() && BigDecimal(rate).compareTo(BigDecimal.ZERO) != 0) DecimalFormat("0.######").format(BigDecimal(rate)) else ""
        when (delayInterestRequest.rate.first) {
            4 -> oldPbc = doubleRate
            5 -> oldPbc = doubleRate
            else -> oldRate = doubleRate
        }
        delayInterestRequest.rate = delayInterestRequest.rate.copy(third = doubleRate)
        view.showContractRate(delayInterestRequest.rate.third)
    }


    override fun onOpenDatePicker(start: Boolean) {
        val now = DateTime.now()
        val selectedDateTime = DateTime.parse(delayInterestRequest.startTime, dateTimeFormatter)
        if (start) {
            val startDateTime = when {
                // The earliest selectable start date depends on the rate type; only the date
                // fields of now are replaced, so the time of day stays.
                delayInterestRequest.rate.first == 4 -> now.withYear(1991).withMonthOfYear(4).withDayOfMonth(21)
                delayInterestRequest.rate.first == 5 -> now.withYear(2013).withMonthOfYear(10).withDayOfMonth(28)
                else -> now.withYear(1970).withMonthOfYear(1).withDayOfMonth(1)
            }
            val endDateTime = now.plusYears(100)
            view.openDatePicker(startDateTime, endDateTime, selectedDateTime, true)
        } else {
            // The end picker opens on the stored end date, or on today if none is set, but never
            // before the start date.
            var endSelectedDateTime = if (delayInterestRequest.endTime.isEmpty()) now else DateTime.parse(delayInterestRequest.endTime, dateTimeFormatter)
            if (selectedDateTime.isAfter(endSelectedDateTime)) {
                endSelectedDateTime = selectedDateTime
            }
            // The earliest end date is the later of the start date and 1991.04.21, whatever the
            // rate type.
            val startDateTime = now.withYear(1991).withMonthOfYear(4).withDayOfMonth(21)
            val endDateTime = now.plusYears(100)
            view.openDatePicker(if (selectedDateTime.isAfter(startDateTime)) selectedDateTime else startDateTime, endDateTime, endSelectedDateTime, false)
        }
    }

    override fun onStartTimeChanged(startTime: String) {
        // Moving the start date past the end date drags the end date forward; an empty end date is
        // left alone.
        if (delayInterestRequest.endTime.isNotEmpty()) {
            if (delayInterestRequest.endTime < startTime) {
                delayInterestRequest.endTime = startTime
                view.showEndTime(startTime)
            }
        }
        delayInterestRequest.startTime = startTime
        view.showStartTime(startTime)
    }

    override fun onEndTimeChanged(endTime: String) {
        if (delayInterestRequest.startTime > endTime) {
            delayInterestRequest.startTime = endTime
            view.showStartTime(endTime)
        }
        delayInterestRequest.endTime = endTime
        view.showEndTime(endTime)
    }


    override fun onCalculate() {
        if (delayInterestRequest.debt.isEmpty()) {
            ToastUtils.showToast("请输入金钱债务额")
            return
        }
        // The debt must be at least the paid amount; equal values pass.
        if (BigDecimal(delayInterestRequest.debt) < BigDecimal(delayInterestRequest.normal)) {
            ToastUtils.showToast("正常履行金额应小于金钱债务额")
            return
        }
        // Only the sent copy uses dashes, e.g. "2020.01.05" becomes "2020-01-05"; the stored
        // request keeps dots for the view.
        val request = delayInterestRequest.copy(startTime = delayInterestRequest.startTime.replace(".", "-"), endTime = delayInterestRequest.endTime.replace(".", "-"))
        val subscriber = object : DisposableSubscriberAdapter<DelayInterestResult>(view) {
            override fun onNext(delayInterestResult: DelayInterestResult) {
                // The view receives the stored, dot-dated request, not the copy that was sent.
                view.showCalculateComplete(delayInterestRequest, delayInterestResult)
            }
        }
        // The subscriber is registered with the presenter's disposables before the module call
        // starts it.
        addDisposable(subscriber)
        module.calculate(request, subscriber)
    }

}

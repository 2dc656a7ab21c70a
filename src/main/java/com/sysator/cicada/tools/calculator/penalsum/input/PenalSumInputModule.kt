/*
 * Turns a PenalSum into a form map for the calculator service. It then runs the call with retry,
 * body unwrapping and scheduler switching before handing results to the caller's subscriber.
 */
package com.sysator.cicada.tools.calculator.penalsum.input

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.calculator.CalculatorService
import com.sysator.cicada.tools.calculator.penalsum.PenalSum
import com.sysator.cicada.tools.calculator.penalsum.PenalSumResult

import io.reactivex.subscribers.DisposableSubscriber

class PenalSumInputModule : IPenalSumInputModule {
    /**
     * Built once per module and reused for every calculation.
     */
    private val service = ServiceFactory.create(CalculatorService::class.java)
    /**
     * The string template turns the chosen value into a String, so a missing multiplier or rate is
     * sent as an empty value. Dates use the pattern yyyy.MM.dd, so 28 October 2013 is sent as
     * 2013.10.28, and an absent end date puts a null value into the map.
     */
    override fun calculate(penalSum: PenalSum, apply: DisposableSubscriber<PenalSumResult>) {
        // Bank and LPR rate types send a multiplier; other types send a fixed interest rate
        service.calculatePenalSum(hashMapOf(
                "total_debt" to penalSum.amount,
                "interest_type" to penalSum.rateType.type,
                "${if (penalSum.rateType == PenalSum.DEFAULT_BANK || penalSum.rateType == PenalSum.DEFAULT_LPR) {
                    "rate_times"
                } else {
                    "interest_rate"
                }
                }" to "${if (penalSum.rateType == PenalSum.DEFAULT_BANK || penalSum.rateType == PenalSum.DEFAULT_LPR) {
                    penalSum.multiper ?: ""
                } else {
                    penalSum.rate ?: ""
                }
                }",
                "begin_date" to penalSum.startTime.toString("yyyy.MM.dd"),
                "end_date" to penalSum.endTime?.toString("yyyy.MM.dd")
        )).retryWhen(RetryFilterFun()).map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(apply)
    }
}

/*
 * Turns a LoanInterest into a request to the calculator service and parses the reply. Amounts are
 * multiplied by 10000, percentage rates are divided by 100, and the commercial rate can have
 * basePoint added. Both calls retry through RetryFilterFun, unwrap the body with HttpBodyFun and
 * switch threads with SchedulersTransformer before they reach the caller's subscriber.
 */
package com.sysator.cicada.tools.calculator.loaninterest.input

import android.text.TextUtils

import com.google.gson.GsonBuilder
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.calculator.CalculatorService
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterest
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterestResult
import com.sysator.cicada.tools.calculator.penalsum.NewestLPR

import io.reactivex.subscribers.DisposableSubscriber

import java.math.BigDecimal

import org.json.JSONObject

class LoanInterestModule : ILoanInterestModule {


    /**
     * A single service proxy for each module instance, shared by both requests.
     */
    private val service = ServiceFactory.create(CalculatorService::class.java)


    override fun getNewestLPR(subscriber: DisposableSubscriber<NewestLPR>) {
        service.getNewestLPRNum()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun calculate(loanInterest: LoanInterest, subscriber: DisposableSubscriber<LoanInterestResult>) {
        val loanType = loanInterest.loanType
        // loans_money comes from fundAmount for the housing-fund type and from commercialAmount
        // otherwise. The fund amount and fund rate are always sent as well, and any value that
        // fails to parse goes into the map as null.
        service.calculateLoanInterest(hashMapOf(
                "loans_type" to loanType.type.toString(),
                "loans_money" to multiply(
                        if (loanType == LoanInterest.TYPE_HOUSE_FUND)
                            loanInterest.fundAmount
                        else
                            loanInterest.commercialAmount
                ),
                "loans_year" to loanInterest.year?.toIntOrNull(),
                "interest_rate" to if (loanType == LoanInterest.TYPE_HOUSE_FUND)
                    percentageToDouble(loanInterest.fundRate.getRealRateByYear(loanInterest.year?.toIntOrNull()))
                else {
                    // Only when the commercial rate equals COMMERCIAL_RATE_1001 is basePoint
                    // added, through getLPRRate. Any other rate is sent as its plain rate for the
                    // term.
                    if (loanInterest.commercialRate == LoanInterest.COMMERCIAL_RATE_1001)
                    getLPRRate(loanInterest)
                    else
                        percentageToDouble(loanInterest.commercialRate.getRealRateByYear(loanInterest.year?.toIntOrNull()))
                },
                "repay_method" to loanInterest.paymentMethod.method.toString(),
                "fund_loans_money" to multiply(loanInterest.fundAmount),
                "fund_interest_rate" to percentageToDouble(loanInterest.fundRate.getRealRateByYear(loanInterest.year?.toIntOrNull()))
        ))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map{
                     // calculator_result holds a JSON string that Gson maps to LoanInterestResult.
                     // If the field is missing, getString throws, and the error reaches the
                     // subscriber.
                     GsonBuilder().create().fromJson(JSONObject(it.json).getString("calculator_result"),LoanInterestResult::class.java)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Writes the result into loanInterest.lprRate as well as returning it. Example: rate "4.65"
     * becomes 0.0465, and basePoint "20" adds 0.002, giving about 0.0485.
     */
    private fun getLPRRate(loanInterest: LoanInterest):Double?{
        val rate = percentageToDouble(loanInterest.commercialRate.getRealRateByYear(loanInterest.year?.toIntOrNull()))
        if (TextUtils.isEmpty(loanInterest.basePoint)){
            loanInterest.lprRate = rate
        }else{
            // One base point is 0.0001, a hundredth of a percent. Without a parsable rate and an
            // integer basePoint, null is sent.
            val point = loanInterest.basePoint?.toIntOrNull()
            val lprRate = if (rate == null || point == null) null else rate.plus(
                    point * 0.0001).toString()
            loanInterest.lprRate = lprRate?.toBigDecimal()?.toDouble()
        }
        return loanInterest.lprRate

    }

    /**
     * Example: "100" becomes 1000000.0. Input that is null or not a number gives null.
     */
    private fun multiply(amount: String?): Double? =
            amount?.toBigDecimalOrNull()?.multiply(BigDecimal(10000))?.toDouble()

    /**
     * Example: "4.9" becomes 0.049. Dividing by 100 always gives an exact decimal, so the divide
     * call without a scale cannot throw.
     */
    private fun percentageToDouble(percentage: String?) =
            percentage?.toBigDecimalOrNull()?.divide(BigDecimal(100))?.toDouble()
}

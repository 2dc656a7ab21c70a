/*
 * Sends an income tax form to the calculator service and turns the response into an
 * IncomeTaxResult for the caller's subscriber. The form fields are flattened into a map of request
 * keys. The call is then retried through RetryFilterFun and unwrapped by HttpBodyFun into a raw
 * body. That body is parsed and passed through SchedulersTransformer before the subscriber is
 * attached.
 */
package com.sysator.cicada.tools.calculator.incometax.input

import com.google.gson.GsonBuilder
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.NobodyConverterFactory
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.calculator.CalculatorService
import com.sysator.cicada.tools.calculator.incometax.IncomeTax
import com.sysator.cicada.tools.calculator.incometax.IncomeTaxResult

import io.reactivex.functions.Function
import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONObject

class IncomeTaxModule : IIncomeTaxModule {
    /**
     * One service proxy is created per module instance and reused by every calculate call.
     */
    private val service = ServiceFactory.create(CalculatorService::class.java)
    override fun calculate(incomeTax: IncomeTax, subscriber: DisposableSubscriber<IncomeTaxResult>) {
        // All eight form fields are sent whatever the income type is, so fields that the presenter
        // never set for this type go with the values the form holds.
        service
                .calculateIncomeTax(hashMapOf(
                        "calculator_type" to incomeTax.incomeType.id,
                        "money" to incomeTax.amount,
                        "method" to incomeTax.calMethod,
                        "social_security_fee" to incomeTax.socialSecurity,
                        "special_subjoin_deduct" to incomeTax.freeAmount,
                        "property_original" to incomeTax.originalAmount,
                        "reasonable_fee" to incomeTax.reasonableFee,
                        "costing_loss" to incomeTax.costingLoss))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                // The result object is nested under "calculator_result" in the raw response body
                .map(object : Function<NobodyConverterFactory.NoBodyEntity, IncomeTaxResult> {
                    override fun apply(it: NobodyConverterFactory.NoBodyEntity): IncomeTaxResult {
                        // If the body is not a JSON object or has no calculator_result key, this
                        // throws, and the stream delivers that as an error to the subscriber
                        // instead of a result.
                        val json = JSONObject(it.json).getString("calculator_result")
                        // A new Gson instance is built for each response, and its fields are
                        // mapped onto IncomeTaxResult by name.
                        return GsonBuilder().create().fromJson(json, IncomeTaxResult::class.java)
                    }
                })
                .compose(SchedulersTransformer<IncomeTaxResult>())
                .subscribe(subscriber)
    }
}

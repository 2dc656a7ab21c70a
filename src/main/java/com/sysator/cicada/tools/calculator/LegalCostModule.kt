/*
 * Sends a legal-fee request built from a LegalCostInfo and turns the JSON reply into a
 * LegalCostResult that goes to the given subscriber.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory

import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONObject

class LegalCostModule : ILegalCostModule {
    val service = ServiceFactory.create(CalculatorService::class.java)

    override fun calculate(legalCostInfo: LegalCostInfo, subscriber: DisposableSubscriber<LegalCostResult>) {
        // The booleans are sent as 1 or 0, and other is sent by its code (first), not by its
        // position in the list.
        service.calculateLegalFee(legalCostInfo.caseType.id, if (legalCostInfo.caseType.status) 1 else 0,
                legalCostInfo.amount, legalCostInfo.other.first.toInt(), if (legalCostInfo.calMethod) 1 else 0)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    val json = JSONObject(it.json)
                    val total = json.getString("total").replace("-", "~")
                    val data = json.getJSONArray("data")
                    val list = (0 until data.length()).map {
                        val obj = data.getJSONObject(it)
                        // Each data item uses only its first key as the title; for {"x":"100-200"}
                        // the entry is (x, 100~200), since dashes in the values and in total
                        // become tildes.
                        val title = obj.keys().next()
                        Entry(title, obj.getString(title).replace("-", "~"))
                    }
                    LegalCostResult(total, ArrayList(list))
                }
                .compose<LegalCostResult>(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

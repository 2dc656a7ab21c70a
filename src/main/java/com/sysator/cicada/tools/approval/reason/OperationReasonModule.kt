/*
 * Fetches the reasons for an operation code from ToolsService and turns the returned JSON string
 * array into pairs. The request passes through RetryFilterFun and HttpBodyFun, is parsed, and then
 * goes through SchedulersTransformer before the caller's subscriber gets a single list.
 */
package com.sysator.cicada.tools.approval.reason

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.NobodyConverterFactory
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import io.reactivex.subscribers.DisposableSubscriber
import org.json.JSONArray
import kotlin.Pair

class OperationReasonModule : OperationReasonContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun getReasons(operation: Int, subscriber: DisposableSubscriber<ArrayList<Pair<String, String>>>) {
        service.getReasons(operation)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map { body: NobodyConverterFactory.NoBodyEntity ->
                val array = JSONArray(body.json)
                val reasons = arrayListOf<Pair<String, String>>()
                for (i in 0 until array.length()) {
                    val item = array.getString(i)
                    // Each entry serves as both key and label, e.g. ["A","B"] gives (A,A) and
                    // (B,B).
                    reasons += (item to item)
                }
                reasons
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

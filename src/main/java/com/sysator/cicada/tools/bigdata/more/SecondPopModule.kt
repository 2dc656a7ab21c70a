/*
 * Turns the caller's triples into request parameters and loads child conditions through the tools
 * service, passing the child list to the given subscriber. Triples are grouped by their first
 * element, and each group is reduced to one value under a parameter key. The response is then
 * unwrapped and its code checked before it reaches the subscriber.
 */
package com.sysator.cicada.tools.bigdata.more

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.bigdata.ChildCondition

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList
import java.util.HashMap

import kotlin.Triple

class SecondPopModule : SecondPopContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun getChildConditions(
        type: Int,
        conditions: ArrayList<Triple<String, String, String>>,
        subscriber: DisposableSubscriber<ArrayList<ChildCondition>>
    ) {
        // Keyword and TypeKey groups join all their entries with spaces, so (TypeKey, a, b) and
        // (TypeKey, c, d) give "a:b c:d". The dataType value is always leftFilter, and other
        // groups keep only their first third value.
        val pairList = conditions.groupBy { it.first }
            .mapValues { group ->
                when (group.key) {
                    "keyword" -> group.value.joinToString(" ") { it.third }
                    "TypeKey" -> group.value.joinToString(" ") { it.second + ":" + it.third }
                    "condObj[condKey]" -> group.value.firstOrNull()?.third
                    "condObj[condId]" -> group.value.firstOrNull()?.third
                    "dataType" -> "leftFilter"
                    else -> group.value.firstOrNull()?.third
                }
            }
            .map { (id, value) ->
                when (id) {
                    "keyword" -> id to value
                    "TypeKey" -> id to value
                    "condObj[condKey]" -> id to value
                    "dataType" -> id to value
                    "condObj[condId]" -> id to value
                    else -> "${id}_id" to value
                }
            }
            .toMap()
        val observable = if (type == 0) service.loadChildCondition(HashMap(pairList)) else service.loadChildConditionForCase(HashMap(pairList))
        observable.retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map { it.info.let { condListResponse -> if (it.code == 0) condListResponse else null } ?: throw HttpResultException(it.code, it.message) }
            .map { it.data.child }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

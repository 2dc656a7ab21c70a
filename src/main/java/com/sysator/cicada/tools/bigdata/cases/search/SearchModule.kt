/*
 * Sends case searches and associated-word lookups to the tools service and passes the results to
 * RxJava subscribers. Both search methods fold (type, label, value) triples into a request
 * parameter map, add flags, then call searchCase. Each response goes through RetryFilterFun and
 * HttpBodyFun, and a nonzero code or null info raises HttpResultException. The module holds only
 * the service instance, and its methods need no call order.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.bigdata.CaseInfo
import com.sysator.cicada.tools.bigdata.SearchInfo
import io.reactivex.subscribers.DisposableSubscriber

class SearchModule : SearchContract.Module{
    private val service = ServiceFactory.create(ToolsService::class.java)
    override fun searchConditions(conditions: ArrayList<Triple<String, String, String>>,
                                  subscriber: DisposableSubscriber<SearchInfo<CaseInfo>>,
                                  searchType: String) {
        // Group conditions by type and turn each group into one request parameter
        val hashMap = conditions.groupBy { it.first }
                .map {
                    // Groups from groupBy are never empty, so first() cannot throw. For example,
                    // TypeKey triples ("TypeKey","a","1") and ("TypeKey","b","2") become "a:1
                    // b:2". Keyword values are joined with spaces, and sortType keeps only the
                    // first value. Any other type k becomes the key "k_id" with its first value.
                    return@map when (it.key) {
                        "sortType" -> it.key to it.value.first().third
                        "TypeKey" -> it.key to it.value.joinToString(" ") { it.second + ":" + it.third }
                        "keyword" -> it.key to it.value.joinToString(" ") { it.third }
                        else -> "${it.key}_id" to (it.value.firstOrNull()?.third)
                    }
                }
                .toMap()
        // Copies the map into a mutable HashMap so flags can be added. Its values are String?, so
        // the cast to HashMap<String, Any> below is unchecked.
        val linkedHashMap = HashMap(hashMap)
        // When searchType is empty, no request is made and nothing is subscribed, so the
        // subscriber gets no callbacks.
        if (searchType.isNotEmpty()) {
            linkedHashMap["agg_type"] = searchType
            linkedHashMap["isNewVersion"] = "true"
            service.searchCase(linkedHashMap as HashMap<String, Any>)
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map {
                        // Code 0 with null info also ends in HttpResultException. isNotify is
                        // copied onto info before info is emitted.
                        val info = if (it.code == 0) it.info else null
                        info?.isNotify = it.isNotify
                        info ?: throw HttpResultException(it.code, it.message)
                    }
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        }
    }


    override fun search(conditions: ArrayList<Triple<String, String, String>>,
                        page: Int,
                        subscriber: DisposableSubscriber<SearchInfo<CaseInfo>>) {
        // Group conditions by type and turn each group into one request parameter
        val hashMap = conditions.groupBy { it.first }
                .map {
                    return@map when (it.key) {
                        "sortType" -> it.key to it.value.first().third
                        "TypeKey" -> it.key to it.value.joinToString(" ") { it.second + ":" + it.third }
                        "keyword" -> it.key to it.value.joinToString(" ") { it.third }
                        else -> "${it.key}_id" to (it.value.firstOrNull()?.third)
                    }
                }
                .toMap()
        val linkedHashMap = HashMap(hashMap)
        // The page is sent as a string. Unlike searchConditions, this method sends no agg_type.
        linkedHashMap["page"] = page.toString()
        linkedHashMap["isNewVersion"]="true"
        service.searchCase(linkedHashMap as HashMap<String, Any>)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    val info = if (it.code == 0) it.info else null
                    info?.isNotify = it.isNotify
                    info ?: throw  HttpResultException(it.code, it.message)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadAssoWord(keyword: String, subscriber: DisposableSubscriber<List<AssoResponse>>) {
        // Sends a fixed type_id of -1 and a size of 3 with the keyword.
        val linkedHashMap = hashMapOf("keyword" to keyword, "type_id" to "-1", "size" to "3")
        // Here retryWhen comes after both maps, so an HttpResultException from the code check also
        // passes through RetryFilterFun. In the search methods, retryWhen comes before the maps.
        service.loadAssoWord(linkedHashMap as HashMap<String, Any>)
                .map(HttpBodyFun())
                .map { (if (it.code == 0) it.info else null) ?: throw HttpResultException(it.code, it.message) }
                .retryWhen(RetryFilterFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

/*
 * Builds request parameter maps from condition triples and calls the tools service for legal
 * searches, condition aggregation and child conditions. Both search methods fold the triples the
 * same way and add fixed flags. Each call then runs through retry, body extraction and a
 * result-code check, switches schedulers and hands its outcome to the caller's subscriber. A
 * response whose code is not zero, or whose payload is null, becomes an HttpResultException in the
 * subscriber's onError.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.bigdata.ChildCondListResponse
import com.sysator.cicada.tools.bigdata.ChildCondition
import com.sysator.cicada.tools.bigdata.LegalInfo
import com.sysator.cicada.tools.bigdata.SearchInfo
import com.sysator.cicada.tools.bigdata.SearchInfoLegel
import com.sysator.cicada.tools.bigdata.SearchResponse
import io.reactivex.subscribers.DisposableSubscriber

internal class SearchModule : SearchContract.Module {
    /**
     * One service proxy, created with the module instance, is shared by all three requests.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

	override fun searchConditions(conditions: ArrayList<Triple<String, String, String>>, subscriber: DisposableSubscriber<SearchInfo<LegalInfo>>, searchType: String) {
		// Triples are grouped by key and each group becomes one parameter: for
		// [(TypeKey,a,1),(TypeKey,b,2),(keyword,-,x),(keyword,-,y),(area,-,5)] this yields
		// TypeKey="a:1 b:2", keyword="x y" and area_id="5".
		val condition = conditions.groupBy { it.first }.map {
			// For TypeKey and keyword the values are joined with spaces, and for every other key
			// only the group's first triple counts; dataType is always sent as leftFilter,
			// whatever its triples hold.
			var pair: Pair<String, String?> = when (it.key) {
				"TypeKey" -> {
					it.key to it.value.joinToString(separator = " ") { triple -> "${triple.second}:${triple.third}" }
				}
				"keyword" -> {
					it.key to it.value.joinToString(separator = " ") { triple -> triple.third }
				}

				"dataType" -> {
					"dataType" to "leftFilter"
				}
				"sortType" -> {
					"sortType" to it.value.first().third
				}
				"condObj[condKey]" -> {
					it.key to it.value.firstOrNull()?.third
				}
				"condObj[condId]" -> {
					it.key to it.value.firstOrNull()?.third
				}
				else -> {
					(it.key + "_id") to it.value.firstOrNull()?.third
				}
			}
			pair
		}.toMap()

		// The folded map is copied into a mutable HashMap so the fixed flags can be added, and
		// these flags overwrite any condition with the same name.
		val params = HashMap(condition)
		params["isNewVersion"] = "true"
		if (searchType.isNotEmpty()) {
			params["agg_type"] = searchType
			service.searchLgeal(params as HashMap<String, Any>)
				.retryWhen(RetryFilterFun())
				.map(HttpBodyFun())
				.map { result: SearchResponse<SearchInfo<LegalInfo>> ->
					var searchInfo = if (result.code == 0) result.info else null
					// Code zero with a non-null info is the only success; anything else throws,
					// which ends the stream and reaches the subscriber's onError.
					if (searchInfo == null) {
						throw HttpResultException(result.code, result.message)
					} else {
						// The notify flag sits on the response wrapper, so it is copied onto the
						// info that the subscriber receives.
						searchInfo.isNotify = result.isNotify
						searchInfo
					}
				}
				.compose(SchedulersTransformer())
				.subscribe(subscriber)


		}
	}

    override fun search(conditions: ArrayList<Triple<String, String, String>>, page: Int, subscriber: DisposableSubscriber<SearchInfoLegel<LegalInfo>>) {
        // Uses the same folding as searchConditions; only the service call, the added page
        // parameter and the absence of agg_type differ.
        val condition = conditions.groupBy { it.first }.map {
            var pair: Pair<String, String?> = when (it.key) {
                "TypeKey" -> {
					it.key to it.value.joinToString(separator = " ") { triple -> "${triple.second}:${triple.third}" }
                }
                "keyword" -> {
					it.key to it.value.joinToString(separator = " ") { triple -> triple.third }
                }

				"dataType" -> {
					"dataType" to "leftFilter"
				}
                "sortType" -> {
                    "sortType" to it.value.first().third
                }
                "condObj[condKey]" -> {
                    it.key to it.value.firstOrNull()?.third
                }
                "condObj[condId]" -> {
                    it.key to it.value.firstOrNull()?.third
                }
                else -> {
                    (it.key + "_id") to it.value.firstOrNull()?.third
                }
            }
            pair

        }.toMap()
        val params = HashMap(condition)
        // The page number is sent as a string, like every other parameter value.
        params["page"] = page.toString()
        params["isNewVersion"] = "true"

        service.searchLegalDetail(params as HashMap<String, Any>).retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { result: SearchResponse<SearchInfoLegel<LegalInfo>> ->
                    var searchInfo = if (result.code == 0) result.info else null
                    if (searchInfo == null) {
                        throw HttpResultException(result.code, result.message)
                    } else {
                        searchInfo.isNotify = result.isNotify
                        searchInfo
                    }
                }.compose(SchedulersTransformer()).subscribe(subscriber)

    }

    /**
     * Here success is judged by the code nested inside info, not by the outer result code. If info
     * is null, the inner code is non-zero, or data or its child list is null, the outer code and
     * message are thrown.
     */
    override fun loadChildCondition(parentConditionId: String, conditionKey: String, subscriber: DisposableSubscriber<ArrayList<ChildCondition>>) {
        // The body names the parent condition and its key, under the names SecondPopModule sends.
        service.loadChildCondition(hashMapOf("condObj[condId]" to parentConditionId, "condObj[condKey]" to conditionKey)).retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { result: SearchResponse<ChildCondListResponse> ->
                    var searchInfo = result.info?.let {
                        if (it.code == 0) {
                            it
                        } else null
                    }?.let {
                        it.data?.child
                    }
                    if (searchInfo == null) {
                        throw  HttpResultException(result.code, result.message)
                    } else {
                        searchInfo
                    }
                }.compose(SchedulersTransformer()).subscribe(subscriber)
    }


}

/*
 * Drives a case search screen: searches run through the module, and each result is sent to the
 * view. The conditions of the last successful search are kept so that refresh, paging and sort
 * changes can repeat it. Filter facets are fetched one group key at a time and appended to two
 * lists. Facet lookups then read the most recent entry for a key. A successful search fetches
 * three facet groups, and getCondidionsTypeMore later fetches or replays eight more.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.text.TextUtils
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.bigdata.CaseInfo
import com.sysator.cicada.tools.bigdata.SearchInfo
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import com.sysator.cicada.utils.LogUtils

class SearchPresenter constructor(
        view: SearchContract.View,
        module: SearchContract.Module) : BasePresenterImpl<SearchContract.View, SearchContract.Module>(view, module), SearchContract.Presenter {

    /**
     * Result count from the latest response, compared against the loaded item count in onLoadMore.
     */
    var total: Int = 0
    /**
     * Starts equal to SEARCH_TYPE[0].
     */
    private var searchType: Pair<String, String> = Pair("1", "全文")
    /**
     * Conditions of the last successful search, reused by onRefresh, onLoadMore and setSortType;
     * emptied when a search has no TypeKey condition.
     */
    val cacheConditions = arrayListOf<Triple<String, String, String>>()
    /**
     * Last page loaded; reset to 1 by search and refresh, advanced only when a load-more response
     * arrives.
     */
    var page = 1
    private var pageSize = 20
    /**
     * Facets are appended, never replaced, until the next search clears them, so a key can appear
     * more than once.
     */
    var topConditions = arrayListOf<TopLevelCondition>()
    var cacheTopMoreConditions = arrayListOf<SearchInfo<CaseInfo>>()
    /**
     * Server sort field; getSortType and setSortType map it to and from the codes "1" to "3".
     */
    private var sortType = "caseWeight"


    override fun subscribe() {}


    /**
     * The searchType argument is passed as searchCondition and picks one facet group. Each
     * response is recorded in both facet lists before the view is told, so getter calls made from
     * loadConditionFinish already see it.
     */
    override fun getSearchCondition(searchType: String, conditions: ArrayList<Triple<String, String, String>>) {
        module.searchConditions(conditions, object : DisposableSubscriberAdapter<SearchInfo<CaseInfo>>(view) {
            override fun onNext(t: SearchInfo<CaseInfo>) {
                try {
                    topConditions.add(t.conditions)
                    cacheTopMoreConditions.add(t)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                view.loadConditionFinish(t)
                LogUtils.i("condition==", "${t.conditions}")
            }
        }.also { addEachDisposable(it) }, searchCondition = searchType)
    }

    /**
     * Nothing happens for an empty list. A first load requests case_level, round and judgement.
     * Later calls request the eight remaining groups, unless the conditions equal the cached
     * search and the reason facet has children. In that case the cached responses are replayed
     * without a network call.
     */
    fun getConditionsType(isFirstLoad: Boolean, conditions: ArrayList<Triple<String, String, String>>) {
        if (conditions.isNotEmpty()) {
            if (isFirstLoad) {
                getSearchCondition("case_level", conditions)
                getSearchCondition("round", conditions)
                getSearchCondition("judgement", conditions)
            } else {
                if (!this.cacheConditions.isNullOrEmpty() && this.cacheConditions == conditions) {
                    val hasConditionKey = getCaseSummary()?.child
                    if (!hasConditionKey.isNullOrEmpty()) {
                        showCacheMoreView("reason")
                        showCacheMoreView("court_level")
                        showCacheMoreView("court")
                        showCacheMoreView("year")
                        showCacheMoreView("textlen_range")
                        showCacheMoreView("lxqj")
                        showCacheMoreView("result_type")
                        showCacheMoreView("judgement_timestamp")
                    } else {
                        getSearchCondition("reason", conditions)
                        getSearchCondition("court_level", conditions)
                        getSearchCondition("court", conditions)
                        getSearchCondition("year", conditions)
                        getSearchCondition("textlen_range", conditions)
                        getSearchCondition("lxqj", conditions)
                        getSearchCondition("result_type", conditions)
                        getSearchCondition("judgement_timestamp", conditions)
                    }
                } else {
                    getSearchCondition("reason", conditions)
                    getSearchCondition("court_level", conditions)
                    getSearchCondition("court", conditions)
                    getSearchCondition("year", conditions)
                    getSearchCondition("textlen_range", conditions)
                    getSearchCondition("lxqj", conditions)
                    getSearchCondition("result_type", conditions)
                    getSearchCondition("judgement_timestamp", conditions)
                }
            }
        }
    }

    /**
     * A group with no cached response is silently skipped.
     */
    private fun showCacheMoreView(style: String) {
        val conditionInfo =
                getTopMoreCondition(style)
        if (conditionInfo != null) {
            view.loadConditionFinish(conditionInfo)
        }
    }

    override fun getCondidionsTypeMore() {
        getConditionsType(false, cacheConditions)
    }

    /**
     * The caller's list is changed in place. Every TypeKey triple gains a keyword copy whose value
     * is the text after the full-width colon, and a sortType triple is appended. For example,
     * ("TypeKey", "x", "标题：abc") adds ("keyword", "x", "abc"). If the colon is missing, the whole
     * value is kept. The cache is replaced only when the response arrives.
     */
    override fun onSearch(conditions: ArrayList<Triple<String, String, String>>) {
        if (conditions.count { it.first == "TypeKey" } > 0) {
            // Each "TypeKey" condition is also searched as a keyword, using the text after the colon
            val addConditions = conditions.filter { it.first == "TypeKey" }
                    .map { Triple("keyword", it.second, it.third.substringAfter("：")) }
            conditions.addAll(addConditions)
            conditions.add(Triple("sortType", "", sortType))
            println("okHttp: $conditions")
            module.search(conditions, 1, object : DisposableSubscriberAdapter<SearchInfo<CaseInfo>>(view) {
                override fun onNext(t: SearchInfo<CaseInfo>) {
                    topConditions.clear()
                    cacheTopMoreConditions.clear()
                    // The facets were cleared just above, so the first three groups are fetched
                    // again for the new conditions.
                    getConditionsType(true, conditions)
                    this@SearchPresenter.cacheConditions.clear()
                    this@SearchPresenter.cacheConditions.addAll(conditions)
                    page = 1
                    total = t.total
                    view.showSearchResult(conditions.filter { it.first == "keyword" }, t.searchList.results)
                    // A notify response replaces the count display.
                    if (t.isNotify) {
                        view.showNotify()
                    } else {
                        view.showResultCount(t.total)
                    }
                }
            }.also { addDisposable(it) })
        } else {
            this.cacheConditions.clear()
            page = 1
            topConditions.clear()
            cacheTopMoreConditions.clear()
            // With no TypeKey, any pending request is cancelled and the screen is reset to empty
            // results.
            unSubscribePrevious()
            view.showSearchResult(conditions.filter { it.first == "keyword" }, arrayListOf())
            view.showLoadingView(false)
        }
    }

    override fun retryRefresh() {
        view.retryRefresh()
    }


    /**
     * Repeats the cached search from page 1. Unlike onSearch, it does not touch facets or show the
     * count.
     */
    override fun onRefresh() {
        module.search(cacheConditions, 1, object : DisposableSubscriberAdapter<SearchInfo<CaseInfo>>(view) {
            override fun onNext(t: SearchInfo<CaseInfo>) {
                page = 1
                total = t.total
                view.showSearchResult(cacheConditions.filter { it.first == "keyword" }, t.searchList.results)
                if (t.isNotify) {
                    view.showNotify()
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * With pageSize 20, an itemCount of 5 refreshes instead of paging. An itemCount of 20 with
     * total 35 requests page 2. An itemCount of 20 with total 20, or a negative itemCount, only
     * hides the loading view.
     */
    override fun onLoadMore(itemCount: Int) {
        if (itemCount < 0 || pageSize <= itemCount) {
            // Load the next page only after a full page and while more results remain
            if (pageSize <= itemCount && total > itemCount) {
                module.search(cacheConditions, page + 1, object : DisposableSubscriberAdapter<SearchInfo<CaseInfo>>(view) {
                    override fun onNext(t: SearchInfo<CaseInfo>) {
                        page += 1
                        total = t.total
                        view.showLoadMore(t.searchList.results)
                        if (t.isNotify) {
                            view.showNotify()
                        }
                    }
                }.also { addDisposable(it) })
            } else {
                view.showLoadingView(false)
            }
        } else onRefresh()
    }

    /**
     * True only after a search that cached its conditions.
     */
    override fun shouldSearchOnConditionRemoved(): Boolean {
        return cacheConditions.isNotEmpty()
    }

    override fun getSearchType(): Pair<String, String> {
        return searchType
    }

    /**
     * The position indexes SEARCH_TYPE, so a value outside 0..9 throws. Every position except 0
     * gets the highlighted colour state.
     */
    override fun setSearchType(position: Int) {
        view.showSearchColorState(position != 0)
        searchType = SEARCH_TYPE[position]
    }

    /**
     * Unknown sort fields fall back to code "1".
     */
    override fun getSortType(): String {
        return when (sortType) {
            "caseWeight" -> "1"
            "caseTime" -> "2"
            "caseTextLen" -> "3"
            else -> "1"
        }
    }

    /**
     * Maps a sort code to a field, with unknown codes falling back to caseWeight. The first
     * sortType triple in the cache is swapped for the new one, and the search is reloaded.
     */
    override fun setSortType(type: String) {
        sortType = when (type) {
            "1" -> "caseWeight"
            "2" -> "caseTime"
            "3" -> "caseTextLen"
            else -> "caseWeight"
        }

        cacheConditions.firstOrNull { it.first == "sortType" }?.let {
            cacheConditions.remove(it)
        }
        cacheConditions.add(Triple("sortType", "", sortType))

        onRefresh()
    }

    override fun getDocumentTypes(): TopLevelCondition? {
        return getTopLevelCondition("case_level")
    }

    override fun getHearingProcedure(): TopLevelCondition? {
        return getTopLevelCondition("round")
    }

    override fun getDocumentProsperity(): TopLevelCondition? {
        return getTopLevelCondition("judgement")
    }

    override fun getCaseSummary(): TopLevelCondition? {
        return getTopLevelCondition("reason")
    }

    override fun getCourtHierarchy(): TopLevelCondition? {
        return getTopLevelCondition("court_level")
    }

    override fun getCourtAddress(): TopLevelCondition? {
        return getTopLevelCondition("court")
    }

    override fun getLength(): TopLevelCondition? {
        return getTopLevelCondition("textlen_range")
    }

    override fun getLXQJ(): TopLevelCondition? {
        return getTopLevelCondition("lxqj")
    }

    override fun getResultType(): TopLevelCondition? {
        return getTopLevelCondition("result_type")
    }

    override fun getJudgeYearMonth(): TopLevelCondition? {
        return getTopLevelCondition("judgement_timestamp")
    }

    override fun getYear(): TopLevelCondition? {
        return getTopLevelCondition("year")
    }

    /**
     * lastOrNull picks the newest facet for the key, because repeated fetches append duplicates.
     */
    private fun getTopLevelCondition(key: String): TopLevelCondition? {
        return topConditions.lastOrNull { it.key == key }
    }

    /**
     * Entries whose key is empty never match.
     */
    private fun getTopMoreCondition(key: String): SearchInfo<CaseInfo>? {
        return cacheTopMoreConditions.lastOrNull { !TextUtils.isEmpty(it.conditions.key) && it.conditions.key == key }
    }

    /**
     * A blank keyword cancels pending work and clears suggestions. Otherwise the keyword is passed
     * back with the results so the view can tell which input they belong to.
     */
    override fun onLoadAssoWord(keyword: String) {
        if (keyword.isBlank()) {
            unSubscribePrevious()
            view.showAssoWords("", arrayListOf())
        } else {
            module.loadAssoWord(keyword, object : DisposableSubscriberAdapter<List<AssoResponse>>(view, false) {
                override fun onNext(t: List<AssoResponse>) {
                    view.showAssoWords(keyword, t)
                }
            }.also { addDisposable(it) })
        }
    }

    companion object {
        /**
         * Ten code-and-label pairs joined by zip, for example position 1 gives ("d", "标题").
         */
        val SEARCH_TYPE = arrayListOf("1", "d", "2", "m", "3", "h", "i", "a", "4", "5") zip arrayListOf("全文", "标题", "本院认为","本院查明",  "裁判结果", "争议焦点",
                "审理过程", "当事人", "原告诉称", "辩方观点")
    }
}

/*
 * Drives a legal-document search screen: it copies the user's "TypeKey" conditions into "keyword"
 * conditions, asks the module for a page of results and passes them to the view. A successful
 * search stores its full condition list in cacheConditions, and refresh, paging and sort changes
 * all reuse that list. After each successful search it requests five facet groups, whose responses
 * accumulate in topConditions, and the getters look these up by key. Page and total are updated
 * only inside subscriber callbacks, so they reflect the last successful response.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.bigdata.ChildCondition
import com.sysator.cicada.tools.bigdata.LegalInfo
import com.sysator.cicada.tools.bigdata.SearchInfo
import com.sysator.cicada.tools.bigdata.SearchInfoLegel
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import com.sysator.cicada.utils.LogUtils

class SearchPresenter(view: SearchContract.View, module: SearchContract.Module) :
    BasePresenterImpl<SearchContract.View, SearchContract.Module>(view, module), SearchContract.Presenter {
    /**
     * Mutates the caller's list: for each ("TypeKey", a, b) it appends ("keyword", a, b), then
     * appends ("sortType", "", current sort). For example, [("TypeKey","x","tax")] with the
     * default sort becomes three entries and the view shows "tax"; two keywords would show as
     * "tax|fee".
     */
    override fun onSearch(conditions: ArrayList<Triple<String, String, String>>) {
        val keywords = conditions.count {
            it.first == "TypeKey"
        }
        if (keywords > 0) {
            val tmp = conditions.filter {
                it.first == "TypeKey"
            }
            val maps = tmp.map {
                Triple("keyword", it.second, it.third)
            }
            conditions.addAll(maps)
            conditions.add(Triple("sortType", "", sortType))
            val subscriber=object : DisposableSubscriberAdapter<SearchInfoLegel<LegalInfo>>(view) {
                override fun onNext(t: SearchInfoLegel<LegalInfo>) {
                    // Cache, paging and facets in this presenter are reset only once results
                    // arrive.
                    cacheConditions.clear()
                    cacheConditions.addAll(conditions)
                    page = 1
                    total = t.total
                    topConditions.clear()
                    // Passing true with a non-empty list triggers the five facet requests.
                    getConditionsType(true,conditions)
                    val keywordList = conditions.filter { it.first == "keyword" }
                    view.showSearchResult(keywordList.joinToString("|") {
                                it.third
                            },t.searchList.results)
                    if (t.isNotify) {
                        view.showNotify()
                    } else {
                        view.showResultCount(t.total)
                    }
                }
            }
            addDisposable(subscriber)
            module.search(conditions,1,subscriber)

        } else {
            // With no keyword, all search state is dropped and the previous request is
            // unsubscribed before the view is emptied.
            cacheConditions.clear()
            page = 1
            topConditions.clear()
            unSubscribePrevious()
            view.showSearchResult("", ArrayList<LegalInfo>())
            view.showLoadingView(false)
        }
    }

    /**
     * Threshold onLoadMore uses to choose between a refresh and fetching the next page.
     */
    private var pageSize = 20
    /**
     * Result count from the latest response; onLoadMore compares it with the count already shown.
     */
    private var total = 0
    /**
     * Conditions of the last successful keyword search, including its keyword and sortType
     * entries; it is empty when no search is active.
     */
    val cacheConditions=ArrayList<Triple<String, String, String>>()
    private var page = 1
    override fun subscribe() {

    }

    override fun getSearchCondition(searchType: String, conditions: ArrayList<Triple<String, String, String>>) {
        val subscriber=object : DisposableSubscriberAdapter<SearchInfo<LegalInfo>>(view) {
            override fun onNext(t: SearchInfo<LegalInfo>) {
                try {
                    // Each facet response is appended rather than replaced, so repeated loads can
                    // hold several entries per key.
                    topConditions.add(t.conditions)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                view.loadConditionFinish(t)
                LogUtils.i("condition==", t.conditions.toString())
            }
        }
        addEachDisposable(subscriber)
        module.searchConditions(conditions, subscriber,searchType)
    }

    /**
     * Requests facets only when there are conditions and isFirstLoad is true; any other call does
     * nothing.
     */
    fun getConditionsType(isFirstLoad:Boolean, conditions:ArrayList<Triple<String, String, String>>) {
        if (conditions.isNotEmpty()&&isFirstLoad) {
            getSearchCondition("lawxljb",conditions)
            getSearchCondition("year",conditions)
            getSearchCondition("area",conditions)
            getSearchCondition("sxx",conditions)
            getSearchCondition("unit",conditions)
        }
    }
    override fun getCondidionsTypeMore() {
        getConditionsType(false,cacheConditions)
    }
    override fun onLoadChildCondition(parentConditionId: String, conditionKey: String) {
        val subscriber=object : DisposableSubscriberAdapter<ArrayList<ChildCondition>>(view) {
            override fun onNext(t: ArrayList<ChildCondition>) {
                // Children go into the newest top-level condition with that key; if that facet has
                // not loaded yet, the result is discarded.
                val topLevelCondition = getTopLevelCondition(conditionKey)
                topLevelCondition?.child?.addAll(t)

            }
        }
        addDisposable(subscriber)
        module.loadChildCondition(parentConditionId, conditionKey, subscriber)

    }

    override fun onRefresh() {
        // This is the same list reference as cacheConditions, not a copy.
        val conditions=cacheConditions
        val subscriber=object : DisposableSubscriberAdapter<SearchInfoLegel<LegalInfo>>(view) {
            override fun onNext(t: SearchInfoLegel<LegalInfo>) {
                page = 1
                total = t.total
                view.showSearchResult(cacheConditions.filter { it.first=="keyword" }.joinToString("|") { it.third },t.searchList.results)
                if (t.isNotify) {
                    view.showNotify()
                }
            }
        }
        addDisposable(subscriber)
        module.search(conditions,1,subscriber)

    }

    // Fewer items than one page means a fresh load; otherwise fetch the next page while results remain.
    override fun onLoadMore(count:Int) {
        // With pageSize 20, a count of 15 refreshes. A count of 20 with total 45 on page 1
        // requests page 2, and page becomes 2 on success. A count of 40 with total 40, or a
        // negative count, only hides the loading view.
        if (count in 0..(pageSize-1)) {
            onRefresh()
        }else if (pageSize <= count && total > count) {
            val conditions= cacheConditions
            val subscriber=object : DisposableSubscriberAdapter<SearchInfoLegel<LegalInfo>>(view) {
                override fun onNext(t: SearchInfoLegel<LegalInfo>) {
                    // Page advances only on success, so a failed load requests the same page again
                    // next time.
                    page+=1
                    total = t.total
                    view.showLoadMore(t.searchList.results)
                    if (t.isNotify) {
                        view.showNotify()
                    }
                }
            }
            addDisposable(subscriber)
            module.search(conditions,page+1,subscriber)
        } else {
            view.showLoadingView(false)
        }
    }

    override fun getEffectLevel(): TopLevelCondition? {
        return getTopLevelCondition("lawxljb")
    }

    override fun getTimeliness(): TopLevelCondition? {
        return getTopLevelCondition("sxx")
    }
    override fun getTerritorialScope(): TopLevelCondition? {
        return getTopLevelCondition("area")
    }
    override fun getReleaseAuthority(): TopLevelCondition? {
        return getTopLevelCondition("unit")
    }
    override fun getIssueYear(): TopLevelCondition? {
        return getTopLevelCondition("year")
    }

    private fun getTopLevelCondition(key: String): TopLevelCondition? {
       // lastOrNull picks the most recently added facet for a key, because topConditions
       // accumulates entries across loads.
       return topConditions.lastOrNull {
           it.key == key
       }
    }

    override fun shouldSearchOnConditionRemoved(): Boolean {
       // True only after a keyword search has succeeded and before a search without keywords
       // clears the cache.
       return cacheConditions.isNotEmpty()
    }

    private var topConditions = ArrayList<TopLevelCondition>()
    override fun getSearchType(): Pair<String, String> {
        return searchType
    }

    override fun setSearchType(position: Int) {
        // Position indexes SEARCH_TYPE: 0 gives ("1","全文") and 1 gives ("d","标题"); any other index
        // throws.
        view.showSearchColorState(position != 1)
        searchType = SEARCH_TYPE[position]
    }

    private var searchType = Pair("1", "全文")

    companion object {
        // zip pairs each search code with its display label by position, giving two pairs.
        val SEARCH_TYPE = ArrayList<String>().apply {
            add("1")
            add("d")
        }.zip(
            ArrayList<String>().apply {
                add("全文")
                add("标题")
            }
        )
    }

    override fun onSortTypeChanged(sortType: String) {
        this.sortType=sortType
        // Only the first sortType entry is removed; onSearch clears the cache before copying, so a
        // search leaves just one there.
        val tmp = cacheConditions.firstOrNull {
            it.first == "sortType"
        }
        if (tmp != null) {
            cacheConditions.remove(tmp)
        }
        cacheConditions.add(Triple("sortType", "", sortType))
        // Re-queries page 1 with the updated cache, which now carries the new sort.
        onRefresh()
    }

    /**
     * Default sort sent with every search until onSortTypeChanged replaces it.
     */
    private var sortType="relation_sort"
    override fun getSortType(): String {
       return sortType
    }

}

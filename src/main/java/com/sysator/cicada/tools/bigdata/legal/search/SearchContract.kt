/*
 * Defines the MVP contract for legal search, delivering results through RxJava
 * DisposableSubscriber callbacks. The view shows results, counts, notices and condition state. The
 * presenter turns user actions into searches and condition lookups. The module sends the network
 * requests. Conditions travel as triples whose first value names the request parameter and whose
 * third value holds its value.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.bigdata.ChildCondition
import com.sysator.cicada.tools.bigdata.LegalInfo
import com.sysator.cicada.tools.bigdata.SearchInfo
import com.sysator.cicada.tools.bigdata.SearchInfoLegel
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import io.reactivex.subscribers.DisposableSubscriber

interface SearchContract {

    interface View : BaseView {
        fun showSearchResult(keyword: String, legalInfo: ArrayList<LegalInfo>)
        fun showLoadMore(legalInfo: ArrayList<LegalInfo>)
        fun loadConditionFinish(info: SearchInfo<LegalInfo>)
        fun showNotify()
        fun showResultCount(total: Int)
        fun showSearchColorState(isNotDefault: Boolean)
    }

    interface Presenter : BasePresenter {
        fun getCondidionsTypeMore()
        /**
         * Each triple is (parameter key, label, value), and SearchModule groups the triples by
         * their first element before it builds the request parameters.
         */
        fun onSearch(conditions: ArrayList<Triple<String, String, String>>)
        fun getTimeliness(): TopLevelCondition?
        fun getTerritorialScope(): TopLevelCondition?
        fun getReleaseAuthority(): TopLevelCondition?
        fun getEffectLevel(): TopLevelCondition?
        fun getIssueYear(): TopLevelCondition?
        fun onLoadChildCondition(parentConditionId: String, conditionKey: String)
        fun shouldSearchOnConditionRemoved(): Boolean
        fun onLoadMore(count: Int)
        fun getSortType(): String
        fun onRefresh()
        fun onSortTypeChanged(sortType: String)
        fun setSearchType(type: Int)
        fun getSearchType(): Pair<String,String>
        fun getSearchCondition(searchType: String, conditions: ArrayList<Triple<String, String, String>>)
    }

    interface Module : BaseModule {
        /**
         * page is sent as the page request parameter, and errors arrive through the subscriber's
         * onError, including responses with a non-zero result code.
         */
        fun search(conditions: ArrayList<Triple<String, String, String>>, page: Int, subscriber: DisposableSubscriber<SearchInfoLegel<LegalInfo>>)
        fun loadChildCondition(parentConditionId: String, conditionKey: String, subscriber: DisposableSubscriber<ArrayList<ChildCondition>>)
        /**
         * The request is sent only when searchType is non-empty, and then searchType goes out as
         * the agg_type parameter.
         */
        fun searchConditions(conditions: ArrayList<Triple<String, String, String>>, subscriber: DisposableSubscriber<SearchInfo<LegalInfo>>, searchType: String)
    }
}

/*
 * Defines the MVP roles of the case search screen. The View hands search conditions to the
 * Presenter as lists of string triples. The Module runs search, condition and suggestion requests
 * and delivers each result to a DisposableSubscriber. The View then receives results, counts, more
 * pages and suggestions through its show methods.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.bigdata.CaseInfo
import com.sysator.cicada.tools.bigdata.SearchInfo
import com.sysator.cicada.tools.bigdata.TopLevelCondition
import io.reactivex.subscribers.DisposableSubscriber
import kotlin.Pair

interface SearchContract {


    interface Presenter : BasePresenter {
        /**
         * These filter getters return nullable values, so callers must handle a null condition.
         */
        fun getYear(): TopLevelCondition?

        fun getDocumentTypes(): TopLevelCondition?

        fun getCourtAddress(): TopLevelCondition?

        fun getCourtHierarchy(): TopLevelCondition?

        fun getDocumentProsperity(): TopLevelCondition?

        fun getHearingProcedure(): TopLevelCondition?

        fun getResultType(): TopLevelCondition?

        fun getLength(): TopLevelCondition?

        fun getLXQJ(): TopLevelCondition?

        fun getJudgeYearMonth(): TopLevelCondition?

        fun getCaseSummary(): TopLevelCondition?

        fun getSearchType(): Pair<String, String>

        /**
         * Takes a position index, while getSearchType returns a pair of strings.
         */
        fun setSearchType(pos: Int)

        fun getSearchCondition(searchType: String, searchCondition: ArrayList<Triple<String, String, String>>)

        fun shouldSearchOnConditionRemoved(): Boolean

        fun onSearch(searchCondition: ArrayList<Triple<String, String, String>>)

        fun setSortType(sortType: String)

        fun getSortType(): String

        fun getCondidionsTypeMore()

        fun onLoadAssoWord(keyword: String)

        fun onRefresh()

        /**
         * Takes the number of results already loaded; Module.search takes an offset for paging.
         */
        fun onLoadMore(currentCount: Int)

        fun retryRefresh()
    }

    interface View : BaseView {
        fun showSearchResult(searchConditions: List<Triple<String, String, String>>, result: ArrayList<CaseInfo>)

        fun showNotify()

        fun loadConditionFinish(t: SearchInfo<CaseInfo>)

        fun showResultCount(resultCount: Int)

        /**
         * Takes the same values as AssoAdapter's keyword and assoResponses.
         */
        fun showAssoWords(keyword: String, result: List<AssoResponse>)

        fun retryRefresh()

        fun showLoadMore(dataArray: ArrayList<CaseInfo>)

        fun showSearchColorState(isNotNull: Boolean)

    }

    interface Module : BaseModule {
        /**
         * The offset selects which page of results the subscriber receives.
         */
        fun search(searchCondition: ArrayList<Triple<String, String, String>>, offset: Int, DisposableSubscriber: DisposableSubscriber<SearchInfo<CaseInfo>>)

        fun searchConditions(currentCondition: ArrayList<Triple<String, String, String>>, DisposableSubscriber: DisposableSubscriber<SearchInfo<CaseInfo>>, searchCondition: String)

        /**
         * Delivers the List<AssoResponse> that View.showAssoWords takes.
         */
        fun loadAssoWord(keyword: String, DisposableSubscriber: DisposableSubscriber<List<AssoResponse>>)
    }


}

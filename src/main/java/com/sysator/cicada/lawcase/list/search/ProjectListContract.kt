/*
 * Declares the MVP contract for the searchable project list. The View renders status, refreshed or
 * appended pages, star changes, the filter panel and the FAB. The Module fetches pages, filter
 * options and star toggles, and delivers each result through a DisposableSubscriber. The Presenter
 * receives the View's user and lifecycle events and drives the Module.
 */
package com.sysator.cicada.lawcase.list.search

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectFilterBean
import com.sysator.cicada.lawcase.filter.CaseFilter
import io.reactivex.subscribers.DisposableSubscriber

interface ProjectListContract {
    interface View : BaseView {
        /**
         * force is passed alongside status so the View can be told to apply a status even when it
         * may already be showing it.
         */
        fun showStatus(status: Int, force: Boolean)
        fun showRefreshList(lawCases: List<ProjectBean>)
        fun showLoadMoreList(lawCases: List<ProjectBean>)
        fun showStarStatus(projectId: String, favorite: Boolean)
        fun showFilterVisible(visible: Boolean)
        fun showFABVisible(visible: Boolean)
        fun showFilter(data: List<List<FilterItem>>, selector: Array<FilterItem>, headers: Array<String>)
    }

    interface Module : BaseModule {
        /**
         * Results arrive asynchronously on the subscriber, not as return values, so callers keep
         * the subscriber to dispose of it.
         */
        fun getLawCaseList(filter: CaseFilter, subscriber: DisposableSubscriber<ListResponse<ProjectBean>>)
        fun getFilter(subscriber: DisposableSubscriber<ProjectFilterBean>)
        /**
         * favorite selects whether the project is starred or unstarred, and the subscriber
         * receives a Boolean outcome.
         */
        fun starProject(projectId: String, favorite: Boolean, subscriber: DisposableSubscriber<Boolean>)
    }

    interface Presenter : BasePresenter {
        fun onRefresh()
        fun onSearch(key: String, sourceId: String, immediately: Boolean)
        fun onHiddenChanged(hind: Boolean, keyword: String)
        fun onLoadMore(count: Int)
        fun onStarProject(projectId: String, favorite: Boolean)
        fun onGetFilter()
        fun onClickFilter(filter: Array<FilterItem>)
        fun onFilterWindowDismiss()
    }
}

/*
 * Drives a paged project list: the user's eight filter selections, the search keyword and a source
 * derived from type are written into one mutable CaseFilter, the module is asked for a page, and
 * the results go to the view. onRefresh and onLoadMore both rewrite that filter through
 * filterToParams before each request, and the page counter moves only when a response arrives.
 * When type is 2, results are also collected in the top-level searchFollowDatas list. Filter
 * options are fetched separately and cached in filterData.
 */
package com.sysator.cicada.lawcase.list.search

import com.sysator.cicada.base.exception.StatusException
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectFilterBean
import com.sysator.cicada.lawcase.filter.CaseFilter
import io.reactivex.subscribers.DisposableSubscriber

/**
 * mode 2 shows the floating button and loads at once on subscribe; type 2 asks for favorites only,
 * and type 3 starts with source "2" and sets isGetCo to 1.
 */
class ProjectListPresenter(view: ProjectListContract.View, module: ProjectListContract.Module, private val mode: Int, private val type: Int)
    : BasePresenterImpl<ProjectListContract.View, ProjectListContract.Module>(view, module), ProjectListContract.Presenter {

    companion object {
        /**
         * Page size sent with every request.
         */
        private const val LIMIT = 20
    }

    /**
     * Eight option lists in header order, set when getFilter's response arrives, so reopening the
     * filter can show them before a new fetch returns.
     */
    internal var filterData: List<List<FilterItem>>? = null

    /**
     * Baseline that onRefresh compares the working filter against with == to choose the status it
     * shows.
     */
    private val defaultFilter = CaseFilter().apply {
        page = 1
        pageLimit = LIMIT
        sourceId = if (type == 1) "" else if (type == 3) "2" else ""
        isFavorite = if (type == 2) 1 else 0
    }

    /**
     * Working filter changed by searches and by filterToParams; defaultFilter serves only as the
     * comparison baseline.
     */
    private val filter = defaultFilter.copy()

    /**
     * Used as the source when slot 6 has no id or an empty id; only immediate searches change it.
     */
    private var searchSourceId = defaultFilter.sourceId

    private var caseListResponse: ListResponse<ProjectBean>? = null
    private var subscriber: DisposableSubscriber<ProjectFilterBean>? = null
    /**
     * Eight selection slots in the same order as the headers, replaced whole by onClickFilter.
     */
    private var filterItems = Array<FilterItem>(8) { NormalFilter("", "") }
    /**
     * Last page that loaded; load-more asks for this plus one.
     */
    private var page = filter.page
    private var keyword = ""



    override fun subscribe() {
        view.showFABVisible(mode == 2)
        view.showFilterVisible(true)
        if (mode == 2) {
            onRefresh()
        }
    }

    /**
     * With immediately set, the key and source are applied and the list reloads; otherwise only
     * the keyword field is stored and no request is made.
     */
    override fun onSearch(key: String, sourceId: String, immediately: Boolean) {
        if (immediately) {
            filter.keyword = key
            filter.sourceId = sourceId
            searchSourceId = sourceId
            onRefresh()
        } else {
            keyword = key
        }
    }

    /**
     * filterToParams reads the array by index, so its order must match the headers.
     */
    override fun onClickFilter(filter: Array<FilterItem>) {
        view.showStatus(-3, true)
        this.filterItems = filter
        onRefresh()
    }

    override fun onRefresh() {
        // A refresh always starts again at page 1.
        filterToParams(1)
        val subscriber = object : DisposableSubscriberAdapter<ListResponse<ProjectBean>>(view) {
            override fun onNext(caseListResponse: ListResponse<ProjectBean>) {
                this@ProjectListPresenter.caseListResponse = caseListResponse
                this@ProjectListPresenter.page = 1
                if (type == 2) {
                    // For type 2 the shared list is reset so it holds only the first page.
                    searchFollowDatas.clear()
                    searchFollowDatas.addAll(caseListResponse.results)
                    view.showRefreshList(searchFollowDatas)
                } else {
                    view.showRefreshList(caseListResponse.results)
                }
                if (filter == defaultFilter && type == 1) {
                    view.showStatus(-4, false)
                } else {
                    view.showStatus(-2, false)
                }
            }

            // Clears the status first; a StatusException only hides the loading view, and other
            // errors go to the adapter.
            override fun onError(t: Throwable) {
                view.showStatus(-2, false)
                if (t is StatusException) {
                    view.showLoadingView(false)
                } else {
                    super.onError(t)
                }
            }

        }
        addDisposable(subscriber)
        module.getLawCaseList(filter, subscriber)
    }


    override fun onLoadMore(count: Int) {
        val response = caseListResponse
        // Stops when nothing has loaded yet or the shown count has reached the server total, e.g.
        // 40 shown of a total of 40.
        if (response == null || count >= response.count) {
            view.showLoadingView(false)
        } else {
            val nextPage = page + 1
            val subscriber = object : DisposableSubscriberAdapter<ListResponse<ProjectBean>>(view) {

                override fun onNext(caseListResponse: ListResponse<ProjectBean>) {
                    this@ProjectListPresenter.caseListResponse = caseListResponse
                    this@ProjectListPresenter.page = nextPage
                    if (type == 2) {
                        // For type 2 the view gets the whole accumulated list; otherwise it gets
                        // only the new page.
                        searchFollowDatas.addAll(caseListResponse.results)
                        view.showLoadMoreList(searchFollowDatas)
                    } else {
                        view.showLoadMoreList(caseListResponse.results)
                    }
                }
            }
            addDisposable(subscriber)
            // The next page is requested and the counter is raised only when it arrives, so the
            // first load-more after a refresh asks for page 2.
            filterToParams(nextPage)
            module.getLawCaseList(filter, subscriber)
        }
    }

    override fun onGetFilter() {
        // Eight headers in the same order as filterItems and filterData.
        val headers = arrayOf("业务范围", "业务类型", "状态", "与我相关", "更新时间", "排序", "来源", "优先级")
        // Cached options are shown at once, and a fresh fetch follows either way.
        if (filterData != null) {
            view.showFilter(filterData!!, getFilter(), headers)
        }
        getFilter(headers)

    }

    private fun cancelFilter() {
        subscriber?.dispose()
    }

    private fun getFilter(headers: Array<String>) {
        subscriber = object : DisposableSubscriberAdapter<ProjectFilterBean>(view, false) {
            override fun onNext(projectFilterBean: ProjectFilterBean) {
                // Builds eight lists; categories come from the first scope entry, cast to
                // NormalFilter, or stay empty when there is no scope.
                ArrayList<List<FilterItem>>().apply {
                    add(projectFilterBean.projectScope)
                    if (projectFilterBean.projectScope.size > 0) {
                        add((projectFilterBean.projectScope[0] as NormalFilter).projectCategory)
                    } else {
                        add(emptyList())
                    }
                    add(projectFilterBean.projectStatus)
                    add(projectFilterBean.relation)
                    add(projectFilterBean.updateTime)
                    add(projectFilterBean.order)
                    add(projectFilterBean.source)
                    add(projectFilterBean.priority)
                }.also {
                    filterData = it
                    view.showFilter(it, getFilter(), headers)
                }
            }
        }.apply {
            addDisposable(this)
        }
        module.getFilter(subscriber!!)
    }

    /**
     * Closing the filter window disposes any options fetch still pending.
     */
    override fun onFilterWindowDismiss() {
        cancelFilter()
    }

    override fun onStarProject(projectId: String, favorite: Boolean) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.showStarStatus(projectId, favorite)
            }
        }
        addDisposable(subscriber)
        module.starProject(projectId, favorite, subscriber)
    }

    /**
     * Reloads only when the screen becomes visible with a keyword that differs from the current
     * filter's.
     */
    override fun onHiddenChanged(hind: Boolean, keyword: String) {
        view.showFilterVisible(true)
        if (!hind && keyword != filter.keyword) {
            this.filter.keyword = keyword
            this.keyword = keyword
            onRefresh()
        }
    }

    fun getFilter(): Array<FilterItem> {
        return this.filterItems
    }


    /**
     * Copies each slot's id into the filter, using "" when a slot is missing or not a
     * NormalFilter; e.g. slot 6 with id "" and searchSourceId "2" gives source "2".
     */
    private fun filterToParams(page: Int) {
        this.filter.page = page
        this.filter.pageLimit = LIMIT
        this.filter.projectScope = (this.filterItems.getOrNull(0) as? NormalFilter)?.id ?: ""
        this.filter.projectCategory = (this.filterItems.getOrNull(1) as? NormalFilter)?.id ?: ""
        this.filter.projectStatus = (this.filterItems.getOrNull(2) as? NormalFilter)?.id ?: ""
        this.filter.relationId = (this.filterItems.getOrNull(3) as? NormalFilter)?.id ?: ""
        this.filter.updateTimeId = (this.filterItems.getOrNull(4) as? NormalFilter)?.id ?: ""
        this.filter.orderId = (this.filterItems.getOrNull(5) as? NormalFilter)?.id ?: ""
        this.filter.isGetCo = if (type == 3) 1 else 0
        this.filter.sourceId = (this.filterItems.getOrNull(6) as? NormalFilter)?.id?.takeIf { it.isNotEmpty() } ?: searchSourceId
        this.filter.priority = (this.filterItems.getOrNull(7) as? NormalFilter)?.id?:""
    }
}

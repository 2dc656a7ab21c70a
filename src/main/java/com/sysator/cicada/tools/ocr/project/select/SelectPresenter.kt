/*
 * Holds the query state (keyword, scope and source filters) and the paging state (last page
 * loaded, server total), and asks the module for data. A refresh always requests page 1 and resets
 * the paging state from the reply. A load-more requests page + 1 and advances page only once a
 * response arrives. Search and filter changes store their new value before refreshing, so the
 * request uses it. Every subscriber is registered with addDisposable.
 */
package com.sysator.cicada.tools.ocr.project.select

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.ProjectBean

/**
 * When subscribe is true, subscribe() starts an initial refresh; otherwise loading waits for a
 * call from the view.
 */
class SelectPresenter(view: SelectContract.View,
                      module: SelectContract.Module,
                      private val subscribe: Boolean = false)
    : BasePresenterImpl<SelectContract.View, SelectContract.Module>(view, module), SelectContract.Presenter {

    /**
     * count is the total reported by the server; page is the last page loaded and stays 0 until
     * the first refresh succeeds.
     */
    private var count = 0
    private var page = 0

    private var keyword = ""

    /**
     * scope and source hold filter ids such as "1"; they stay empty until a filter is chosen.
     */
    private var scope = ""

    private var source = ""

    override fun subscribe() {
        if (subscribe) {
            // 加载项目列表
            onRefreshProjects()
        }
    }

    override fun onSearch(keyword: String) {
        this.keyword = keyword
        view.showStatusIf(-3, true)
        onRefreshProjects()
    }

    override fun onRefreshProjects() {
        module.onLoadProjects(scope, source, keyword, 1,
                object : DisposableSubscriberAdapter<ListResponse<ProjectBean>>(view) {
                    override fun onNext(projectListResponse: ListResponse<ProjectBean>) {
                        page = 1
                        count = projectListResponse.count
                        view.showRefreshProjects(projectListResponse.results)
                    }
                }.also { addDisposable(it) })
    }

    /**
     * The count parameter is the number of items the view already shows. With 15, the list is less
     * than a page, so it refreshes. With 40 and a server total of 40, loading stops. With 40 and a
     * total of 95, it requests page + 1.
     */
    override fun onLoadMoreProjects(count: Int) {
        if (count >= 0 && count < 20) {
            // 不足一页，重新加载
            onRefreshProjects()
            return
        }

        // Past the first check, 20 > count is true only for a negative count.
        if (20 > count || this.count <= count) {
            // 已经全部加载完成
            view.showLoadingView(false)
            return
        }

        module.onLoadProjects(scope, source, keyword, page + 1,
                object : DisposableSubscriberAdapter<ListResponse<ProjectBean>>(view) {
                    override fun onNext(projectListResponse: ListResponse<ProjectBean>) {
                        // The page advances only on success, so after a failure the next call asks
                        // for the same page again.
                        page++
                        this@SelectPresenter.count = projectListResponse.count
                        view.showLoadMoreProjects(projectListResponse.results)
                    }
                }.also { addDisposable(it) })
    }

    override fun onFilterClicked(scope: String, source: String) {
        this.scope = scope
        this.source = source
        onRefreshProjects()
    }

    /**
     * The option ids match the values that onFilterClicked stores. The selection array and the
     * title array line up with the two option lists by index, scope first.
     */
    override fun onGetFilter() {
        view.showFilter(arrayListOf(
                object : ArrayList<FilterItem>() {
                    init {
                        add(NormalFilter("0", "全部"))
                        add(NormalFilter("1", "诉讼业务"))
                        add(NormalFilter("2", "专项业务"))
                        add(NormalFilter("3", "法律顾问业务"))
                    }
                },
                object : ArrayList<FilterItem>() {
                    init {
                        add(NormalFilter("0", "全部"))
                        add(NormalFilter("1", "项目"))
                        add(NormalFilter("2", "案例库"))
                    }
                }),
                arrayOf(scope, source),
                arrayOf("业务范围", "项目来源"))
    }
}

/*
 * Defines the MVP roles for picking a project. Module fetches one page of projects for a scope,
 * source and keyword, and delivers it to an RxJava DisposableSubscriber. Presenter turns user
 * actions into loads. View renders the resulting pages, the status views and the filter popup.
 */
package com.sysator.cicada.tools.ocr.project.select

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean
import io.reactivex.subscribers.DisposableSubscriber

interface SelectContract {
    interface Module : BaseModule {
        /**
         * Results reach the caller only through `subscriber`, not through a return value.
         */
        fun onLoadProjects(scope: String, source: String, keyword: String, page: Int,
                           subscriber: DisposableSubscriber<ListResponse<ProjectBean>>)
    }

    interface View : BaseView {
        fun showRefreshProjects(projects: ArrayList<ProjectBean>)
        fun showLoadMoreProjects(projects: ArrayList<ProjectBean>)

        /**
         * `force` clears the list so the status shows even when items exist.
         */
        fun showStatusIf(status: Int, force: Boolean)

        fun showFilter(data: List<List<FilterItem>>, selector: Array<String>, headers: Array<String>)
    }

    interface Presenter : BasePresenter {
        fun onSearch(keyword: String)
        fun onRefreshProjects()
        /**
         * `count` is the number of projects already loaded, used as the offset of the next page.
         */
        fun onLoadMoreProjects(count: Int)

        fun onFilterClicked(scope: String, source: String)

        fun onGetFilter()
    }
}

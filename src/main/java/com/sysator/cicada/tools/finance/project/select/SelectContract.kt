/*
 * MVP contract for project selection. The View shows projects and a filter popup, the Presenter
 * reacts to filter, refresh and search actions, and the Module loads projects by scope and keyword
 * into an RxJava subscriber.
 */
package com.sysator.cicada.tools.finance.project.select

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ProjectBean
import io.reactivex.subscribers.DisposableSubscriber

interface SelectContract {

    interface View : BaseView {

        fun showProjects(projects: List<ProjectBean>)

        fun showFilter(data: List<List<FilterItem>>,
                       selector: Array<String>, headers: Array<String>)
    }

    interface Presenter : BasePresenter {

        fun onGetFilter()

        fun onFilterClicked(scope: String)

        fun onRefresh()

        fun onSearch(keyword: String)
    }

    interface Module : BaseModule {

        fun onLoadProjects(scope: String, keyword: String, subscriber: DisposableSubscriber<ArrayList<ProjectBean>>)
    }
}

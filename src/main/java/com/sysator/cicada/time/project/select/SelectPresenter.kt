/*
 * Keeps the current keyword and scope. A search or a filter click changes one of them and reloads
 * the project list with both, so keyword and scope always filter together. Only the newest project
 * request reports back: each refresh disposes the previous subscriber, so a slower, older response
 * cannot overwrite newer results. Filter categories load once, are cached in projectScopeList, and
 * are reused when the filter is opened again.
 */
package com.sysator.cicada.time.project.select

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.BusinessCategory
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.ProjectBean

/**
 * When subscribe is true, calling subscribe() loads projects straight away; otherwise nothing
 * loads until a search, refresh or filter click.
 */
class SelectPresenter(view: SelectContract.View,
                      module: SelectContract.Module, private val subscribe: Boolean = false,
                      private val isCreateTask: Boolean) :
    BasePresenterImpl<SelectContract.View, SelectContract.Module>(view, module), SelectContract.Presenter {
    /**
     * Both keyword and scope start empty, so the first load sends no search text and no scope.
     */
    private var keyword = ""
    private var scope = ""
    private var projectScopeList: List<BusinessCategory>? = null
    private var projectsSubscriber: DisposableSubscriberAdapter<ArrayList<ProjectBean>>? = null

    override fun subscribe() {
        if (subscribe)
            onRefreshProjects()
    }

    override fun onSearch(keyword: String) {
        this.keyword = keyword
        view.showStatusIf(-3, true)
        onRefreshProjects()
    }

    override fun onRefreshProjects() {
        // Disposing first means an earlier request that is still in flight can no longer call
        // showRefreshProjects.
        projectsSubscriber?.dispose()
        val subscriber = object : DisposableSubscriberAdapter<ArrayList<ProjectBean>>(view) {
            override fun onNext(projectListResponse: ArrayList<ProjectBean>) {
                view.showRefreshProjects(projectListResponse)
            }
        }
        // The new subscriber is kept so the next refresh can cancel it.
        projectsSubscriber = subscriber
        module.onLoadProjects(scope, keyword, subscriber)
    }

    override fun onFilterClicked(scope: String) {
        this.scope = scope
        onRefreshProjects()
    }

    override fun onGetFilter() {
        // A network request is made only while nothing is cached yet; later calls reuse the cached
        // categories.
        if (projectScopeList == null)
            module.loadFilter(object : DisposableSubscriberAdapter<List<BusinessCategory>>(view, true) {
                override fun onNext(t: List<BusinessCategory>) {
                    projectScopeList = t
                    handleProjectScopeList()
                }
            })
        else
            handleProjectScopeList()
    }

    private fun handleProjectScopeList() {
        if (projectScopeList == null) return
        val list = ArrayList<List<FilterItem>>()
        // Builds a single filter group. For example, two categories produce three items: the "0"
        // entry labelled 全部 first, then one item for each category's id and name.
        list.add(object : ArrayList<FilterItem>() {
            init {
                add(NormalFilter("0", "全部"))
                projectScopeList!!.forEach {
                    add(NormalFilter(it.id, it.name))
                }
            }
        })
        // The current scope is passed as the selection for the one header, so the view can show
        // which scope is active.
        view.showFilter(list, arrayOf(scope), arrayOf("业务范围"))
    }
}

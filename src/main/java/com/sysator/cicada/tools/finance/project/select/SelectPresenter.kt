/*
 * Presenter for project selection that keeps the current keyword and scope as state and reloads
 * the list whenever either changes. onSearch and onFilterClicked store their value and then funnel
 * into onRefresh. onRefresh registers a new subscriber for disposal and asks the module for
 * projects using both stored values. onGetFilter builds one scope filter group from the project
 * type list and shows it with the current scope preselected.
 */
package com.sysator.cicada.tools.finance.project.select

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.cooperate.net.ProjectTypeRepo

class SelectPresenter(view: SelectContract.View, module: SelectContract.Module, private val subscribe: Boolean = false)
    : BasePresenterImpl<SelectContract.View, SelectContract.Module>(view, module), SelectContract.Presenter {

    private var keyword: String = ""
    private var scope: String = ""

    override fun subscribe() {
        // The load on subscribe runs only when the constructor flag is true; otherwise the first
        // load waits for a search or a filter click.
        if(subscribe) {
            onSearch(keyword)
        }
    }

    override fun onSearch(keyword: String) {
        this.keyword = keyword
        onRefresh()
    }

    override fun onRefresh() {
        val subscriber = object : DisposableSubscriberAdapter<ArrayList<ProjectBean>>(view) {
            override fun onNext(t: ArrayList<ProjectBean>) {
                view.showProjects(t)
            }
        }
        addDisposable(subscriber)
        module.onLoadProjects(scope, keyword, subscriber)
    }

    override fun onFilterClicked(scope: String) {
        this.scope = scope
        onSearch(keyword)
    }

    override fun onGetFilter() {
        val subscriber = object : DisposableSubscriberAdapter<ArrayList<ProjectCreateBean>>(null) {
            override fun onNext(list: ArrayList<ProjectCreateBean>?) {
                list?.apply {
                    val result = ArrayList<ArrayList<NormalFilter>>()
                    //业务范围
                    val scopeFilter = ArrayList<NormalFilter>()
                    // Id "0" is the all-scopes choice, which the module turns into a null scope.
                    scopeFilter.add(NormalFilter("0", "全部"))
                    list.forEach {
                        // A missing id or name becomes an empty string instead of dropping the
                        // entry.
                        scopeFilter.add(NormalFilter(it.id ?: "", it.name ?: ""))
                    }
                    result.add(scopeFilter)
                    view.showFilter(result, arrayOf(scope), arrayOf("业务范围"))
                }
            }
        }
        addDisposable(subscriber)
        ProjectTypeRepo.loadProjectTypeList(subscriber)
    }
}

/*
 * Defines the MVP contract for choosing a project. The View forwards search, refresh and filter
 * actions to the Presenter. The Presenter asks the Module for projects or filter categories and
 * passes the results back through View methods. Module methods return nothing and deliver data
 * through the DisposableSubscriber the caller supplies.
 */
package com.sysator.cicada.time.project.select

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.BusinessCategory
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ProjectBean

import io.reactivex.subscribers.DisposableSubscriber

interface SelectContract {
    interface Presenter : BasePresenter {
        /**
         * 查询项目列表
         */
        fun onSearch(keyword: String)
        /**
         * 刷新项目列表
         */
        fun onRefreshProjects()
        /**
         * 过滤条件点击
         */
        fun onFilterClicked(scope: String)
        /**
         * 请求过滤数据
         */
        fun onGetFilter()
    }

    /**
     * The caller creates and owns each subscriber, so it can dispose one to drop a result that is
     * still pending.
     */
    interface Module : BaseModule {
        /**
         * 请求项目列表
         */
        fun onLoadProjects(scope: String, keyword: String,
                           subscriber: DisposableSubscriber<ArrayList<ProjectBean>>)
        /**
         * 请求过滤条件数据
         */
        fun loadFilter(subscriber: DisposableSubscriber<List<BusinessCategory>>)
    }

    /**
     * In showFilter, data holds one list of items per filter group, and selector and headers are
     * per-group arrays in the same order.
     */
    interface View : BaseView {
        /**
         * 设置项目列表界面数据
         */
        fun showRefreshProjects(projects: ArrayList<ProjectBean>)
        /**
         * 显示过滤列表
         */
        fun showFilter(data: List<List<FilterItem>>, selector: Array<String>, headers: Array<String>)
        /**
         * 显示状态视图
         */
        fun showStatusIf(status: Int, force: Boolean)
    }
}

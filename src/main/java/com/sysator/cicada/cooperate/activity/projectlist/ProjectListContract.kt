/*
 * Declares the contract for the project list screen, split into a view, a presenter and a module.
 * The presenter takes requests from the screen, the module loads the data and returns each result
 * through a DisposableSubscriberAdapter, and the view receives the results through its callbacks.
 * Project records, the simple project list, linking and group statistics each have a matching
 * method on all three layers.
 */
package com.sysator.cicada.cooperate.activity.projectlist

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.GroupStatisticsResponse
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.RecordListResponse
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.http.ApiResponse

import java.util.ArrayList

interface ProjectListContract {
    interface View : BaseView {
        /**
         * Receives the project loaded for a fresh loadProject request; the response may be null.
         */
        fun refreshData(t: RecordListResponse?)
        /**
         * Receives the project loaded by onLoadMore; the response may be null.
         */
        fun addMoreData(t: RecordListResponse?)
        fun onSimpleProjectLoaded(t: ArrayList<ProjectRecordBean>?)
        fun linkSuccess()
        fun showGroupStatistics(t: GroupStatisticsResponse?)
    }

    interface Presenter : BasePresenter {
        fun loadProject(filter: ProjectFilter, projectStatus: Int?)
        fun onLoadMore(filter: ProjectFilter, projectStatus: Int?)
        fun loadSimpleProject(groupId: String)
        /**
         * groupId is nullable here but non-null in Module.linkProject, so a null id has to be
         * handled before the module call. add and delete carry the ids to link and to unlink.
         */
        fun linkProject(groupId: String?, add: ArrayList<String>, delete: ArrayList<String>)
        fun loadGroupStatistics(groupId: String?)
    }

    interface Module : BaseModule {
        /**
         * Takes no status argument, unlike Presenter.loadProject, so only the filter reaches the
         * module.
         */
        fun loadProject(
            filter: ProjectFilter, subscriber: DisposableSubscriberAdapter<RecordListResponse>
        )

        fun loadSimpleProject(
            groupId: String,
            apply: DisposableSubscriberAdapter<ArrayList<ProjectRecordBean>>
        )

        fun linkProject(
            groupId: String, add: ArrayList<String>, delete: ArrayList<String>,
            apply: DisposableSubscriberAdapter<ApiResponse<Any>>
        )

        fun loadGroupStatistics(groupId: String?, apply: DisposableSubscriberAdapter<GroupStatisticsResponse>)
    }
}

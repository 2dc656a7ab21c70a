/*
 * Defines the MVP contract for the task center: the View receives results, the Presenter takes
 * requests from the UI, and the Module makes the data calls and reports back through
 * DisposableSubscriberAdapter. The Module has no separate load-more call; both presenter list
 * requests carry a TaskReqVO.
 */
package com.sysator.cicada.task.center

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.PageTaskResponse
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.TaskVO
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.http.ApiResponse

class TaskCenterContract {
    interface View: BaseView {
        fun onTaskListRefresh(page: PageTaskResponse<TaskVO>)
        fun onTaskListLoadMore(page: PageTaskResponse<TaskVO>)
        fun onTaskCompleteChangeSuccess(taskId: String)
        fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>)
    }

    interface Presenter: BasePresenter {
        /**
         * isShowLoad defaults to true, so a caller passes false only to suppress the loading
         * indicator.
         */
        fun refreshTask(taskReqVO: TaskReqVO, isShowLoad: Boolean = true)
        fun loadMore(taskReqVO: TaskReqVO)
        /**
         * taskStatus may be null and is passed unchanged to the Module.
         */
        fun setTaskComplete(taskId: String, projectId: String, taskStatus: Int?)
        /**
         * The activity calls this with null when it opens the filter dialog.
         */
        fun loadFilterItem(filter: ProjectFilter?)
    }

    interface Module: BaseModule {
        fun refreshTask(taskReqVO: TaskReqVO, subscriber: DisposableSubscriberAdapter<ApiResponse<PageTaskResponse<TaskVO>>>)
        fun setTaskComplete(taskId: String, projectId: String, taskStatus: Int?, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        /**
         * Unlike the other two Module calls, filter options arrive as plain nested lists rather
         * than wrapped in ApiResponse.
         */
        fun loadProjectFilterItem(filter: ProjectFilter?, subscriber: DisposableSubscriberAdapter<ArrayList<ArrayList<SelectedNormalFilter>>>)
    }
}

/*
 * Connects the task center view to the module. Each method builds a DisposableSubscriberAdapter
 * bound to the view, registers it with addDisposable and passes it to the matching module call.
 * Its onNext forwards non-null data to a view callback. Refresh and load more send the same module
 * request and differ only in the callback and the adapter flag.
 */
package com.sysator.cicada.task.center

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.PageTaskResponse
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.TaskVO
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.utils.ToastUtils

class TaskCenterPresenter(view: TaskCenterContract.View,module: TaskCenterContract.Module) :
        BasePresenterImpl<TaskCenterContract.View,TaskCenterContract.Module>(view,module), TaskCenterContract.Presenter{


    override fun subscribe() {

    }

    override fun loadFilterItem(filter: ProjectFilter?) {
        // also runs before the module receives the subscriber, so the subscriber is registered
        // before any request starts.
        module.loadProjectFilterItem(filter,object : DisposableSubscriberAdapter<ArrayList<ArrayList<SelectedNormalFilter>>>(view,false){
            override fun onNext(t: ArrayList<ArrayList<SelectedNormalFilter>>?) {
                t?.apply {
                    view.onFilterLoaded(this)
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * isShowLoad is passed as the adapter's second argument. A response with null data reaches no
     * view callback.
     */
    override fun refreshTask(taskReqVO: TaskReqVO,isShowLoad:Boolean) {
        module.refreshTask(taskReqVO,object : DisposableSubscriberAdapter<ApiResponse<PageTaskResponse<TaskVO>>>(view,isShowLoad){
            override fun onNext(t: ApiResponse<PageTaskResponse<TaskVO>>?) {
                t?.data?.apply {
                    view.onTaskListRefresh(this)
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * taskReqVO is sent unchanged, so the caller must set current to the wanted page before
     * calling.
     */
    override fun loadMore(taskReqVO: TaskReqVO) {
        module.refreshTask(taskReqVO,object : DisposableSubscriberAdapter<ApiResponse<PageTaskResponse<TaskVO>>>(view,false){
            override fun onNext(t: ApiResponse<PageTaskResponse<TaskVO>>?) {
                t?.data?.apply {
                    view.onTaskListLoadMore(this)
                }
            }
        }.also { addDisposable(it) })
    }

    override fun setTaskComplete(taskId: String, projectId: String, taskStatus: Int?) {
        module.setTaskComplete(taskId,projectId,taskStatus,object : DisposableSubscriberAdapter<ApiResponse<Any>>(view){
            override fun onNext(apiResponse: ApiResponse<Any>?) {
                // A code of 0 reports taskId to the view, any other code shows the response
                // message, and a null response does nothing.
                if(apiResponse != null && apiResponse.code == 0){
                    view.onTaskCompleteChangeSuccess(taskId)
                }else if(apiResponse != null){
                    ToastUtils.showToast(apiResponse.message)
                }
            }
        }.also { addDisposable(it) })
    }
}

/*
 * Starts task creation for the view. It builds a subscriber that reports success or failure back
 * to the view, registers that subscriber, and then asks the module to send the request.
 */
package com.sysator.cicada.task.create

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.TaskDetailBean

class CreateTaskPresenter(view: CreateTaskContract.View,
                          module: CreateTaskContract.Module) :
        BasePresenterImpl<CreateTaskContract.View, CreateTaskContract.Module>(view, module),
        CreateTaskContract.Presenter {
    /**
     * 新增任务
     * @param projectId String
     * @param stageId String
     * @param taskDetailBean TaskDetailBean
     */
    override fun addNewTask(projectId: String, stageId: String, taskDetailBean: TaskDetailBean) {
        // onError reports to the view first and then falls back to the adapter's own error
        // handling.
        val subscriber = object : DisposableSubscriberAdapter<String>(view, true) {
            override fun onNext(caseStageBean: String) {
                view.showAddTaskComplete(caseStageBean)
            }

            override fun onError(t: Throwable) {
                view.showAddTaskError()
                super.onError(t)
            }
        }
        // Registered before the request starts, so the subscriber is tracked as soon as it can
        // receive results.
        addDisposable(subscriber)
        module.addNewTask(projectId, stageId, taskDetailBean, subscriber)
    }

    override fun subscribe() {
    }
}

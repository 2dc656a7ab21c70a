/*
 * Requests a stage's tasks when subscribed and shows the stage name and the task list from each
 * result.
 */
package com.sysator.cicada.time.project.task

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ListTaskBean

class TaskListPresenter(
    view: TaskListContract.View,
    module: TaskListContract.Module,
    private val projectId: String,
    private val stageId: String
) : BasePresenterImpl<TaskListContract.View, TaskListContract.Module>(
    view, module
), TaskListContract.Presenter {

    override fun subscribe() {
        getTaskList()
    }

    override fun getTaskList() {
        // The subscriber is added with addDisposable while the argument is evaluated, which
        // happens before getAllTask starts the request.
        module.getAllTask(projectId, stageId, object : DisposableSubscriberAdapter<ListTaskBean>(view, false) {
            override fun onNext(listBean: ListTaskBean) {
                // For each emitted ListTaskBean, the title is set before the task list is shown.
                view.showStageTitle(listBean.stage_name)
                view.showTaskList(listBean.tasks)
            }
        }.also { addDisposable(it) })
    }

}

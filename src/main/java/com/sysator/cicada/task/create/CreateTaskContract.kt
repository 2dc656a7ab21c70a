/*
 * Defines the roles for task creation: the view shows the outcome, the presenter starts the
 * request, and the module sends it and delivers the server's string reply to a subscriber.
 */
package com.sysator.cicada.task.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.TaskDetailBean
import io.reactivex.subscribers.DisposableSubscriber

interface CreateTaskContract {
    interface View : BaseView {

        fun showAddTaskComplete(caseStageBean: String)

        fun showAddTaskError()
    }

    interface Presenter : BasePresenter {

        fun addNewTask(projectId: String, stageId: String, taskDetailBean: TaskDetailBean)
    }

    interface Module : BaseModule {

        fun addNewTask(projectId: String, stageId: String, detailBean: TaskDetailBean, subscriber: DisposableSubscriber<String>)
    }
}

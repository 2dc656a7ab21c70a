/*
 * Declares the roles for listing a stage's tasks: the module fetches one ListTaskBean for a
 * project and stage, and the presenter splits it into a stage title and a task list for the view.
 */
package com.sysator.cicada.time.project.task

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ListTaskBean
import com.sysator.cicada.bean.TaskBean

import io.reactivex.subscribers.DisposableSubscriber

interface TaskListContract {
    interface View : BaseView {
        fun showTaskList(taskList : List<TaskBean>)

        fun showStageTitle(stageName : String)
    }

    interface Presenter : BasePresenter {
        fun getTaskList()
    }

    interface Module : BaseModule {
        fun getAllTask(projectId:String, stageId : String, subscriber: DisposableSubscriber<ListTaskBean>)
    }
}

/*
 * Defines the three-part contract for a project's task-stage screen. The view asks the presenter
 * to load, add, rename or delete stages, add tasks, change a task's completion status and import a
 * stage template. The presenter forwards each request to the module along with a subscriber, and
 * answers the view through the callbacks declared here. Module methods push results into that
 * subscriber instead of returning them, so every call is asynchronous.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.task

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectStageBean
import com.sysator.cicada.http.ApiResponse

interface TaskContact {

    /**
     * Every method takes the subscriber that receives the response. loadProjectStage yields the
     * bare stage list, while the others yield a response object that the caller checks.
     */
    interface Module : BaseModule {
        fun loadProjectStage(projectId: String, subscriber: DisposableSubscriberAdapter<ArrayList<ProjectStageBean>>)
        fun deleteTaskStage(projectId: String, stageId: String, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun editStageName(projectId: String, stageId: String, projectStageName: String, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun addTaskStage(projectId: String, projectStageName: String, subscriber: DisposableSubscriberAdapter<ApiResponse<String>>)
        fun addTask(projectId: String, stageID: String, taskName: String, subscriber: DisposableSubscriberAdapter<ApiResponse<String>>)
        fun setTaskComplete(taskId: String, projectId: String, taskStatus: Int?, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun importTemplate(templateId: String?, projectId: String, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)

    }

    interface Presenter : BasePresenter {
        fun loadProjectStage(projectId: String)
        /**
         * Takes the whole stage rather than just its id, so a successful delete can hand the same
         * object back through onStageDeleteSuccess.
         */
        fun deleteTaskStage(projectId: String, projectStageBean: ProjectStageBean?)
        fun editStageTaskName(projectId: String, stageId: String, projectStageName: String)
        fun addTaskStage(projectId: String, projectStageName: String)
        fun addTask(projectId: String, stageID: String, taskName: String)
        fun setTaskComplete(taskId: String, projectId: String, taskStatus: Int?)
        fun importTemplate(templateId: String?, projectId: String)

    }

    interface View : BaseView {
        fun onStageTaskLoaded(t: ArrayList<ProjectStageBean>)
        fun onTaskCompleteChangeSuccess(taskId: String)
        fun showEmptyStage()
        fun onStageDeleteSuccess(projectStageBean: ProjectStageBean)
        fun onStageNameEditSuccess(stageId: String, projectStageName: String)
        fun onTaskAdded(taskId: String, taskName: String)
        fun onTemplateImported()

    }
}

/*
 * Carries each view action to the module and turns the responses into view callbacks. Each method
 * builds an anonymous subscriber bound to the view, registers it with addDisposable, then hands it
 * to the module, which starts the request. Write operations count a response as a success only
 * when it is non-null and has code 0; anything else goes to view.showError. Adding a stage
 * triggers a fresh loadProjectStage instead of a dedicated view callback.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.task

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectStageBean
import com.sysator.cicada.http.ApiResponse

class TaskPresenter(view: TaskContact.View, module: TaskContact.Module)
    : BasePresenterImpl<TaskContact.View, TaskContact.Module>(view, module), TaskContact.Presenter {
    /**
     * No request starts here; stages load only when loadProjectStage is called.
     */
    override fun subscribe() {
    }

    override fun loadProjectStage(projectId: String) {
        val subscriber = object : DisposableSubscriberAdapter<ArrayList<ProjectStageBean>>(view) {
            override fun onNext(t: ArrayList<ProjectStageBean>?) {
                view.onStageTaskLoaded(t!!)
            }

            // super.onError runs first and then the view switches to its empty state, so any load
            // failure leaves an empty stage screen. The other subscribers in this class leave
            // errors to the base handler.
            override fun onError(t: Throwable) {
                super.onError(t)
                view.showEmptyStage()
            }
        }
        // Registered before the module subscribes it, so the request can be disposed together with
        // the presenter's other disposables.
        addDisposable(subscriber)
        module.loadProjectStage(projectId, subscriber)
    }

    override fun deleteTaskStage(projectId: String, projectStageBean: ProjectStageBean?) {
        if (projectStageBean == null) {
            return
        }
        // A null stage, or a stage without an id, ends the call silently: no request is sent and
        // the view gets no callback.
        val stageId = projectStageBean.stageId ?: return
        val subscriber = object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onStageDeleteSuccess(projectStageBean)
                } else {
                    // For example, a null response gives HttpResultException(-1, fallback
                    // message). A response with code 3 and a null message gives code 3 with the
                    // same fallback message.
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }
        addDisposable(subscriber)
        module.deleteTaskStage(projectId, stageId, subscriber)
    }

    override fun editStageTaskName(projectId: String, stageId: String, projectStageName: String) {
        val subscriber = object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onStageNameEditSuccess(stageId, projectStageName)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }
        addDisposable(subscriber)
        module.editStageName(projectId, stageId, projectStageName, subscriber)
    }

    override fun addTaskStage(projectId: String, projectStageName: String) {
        val subscriber = object : DisposableSubscriberAdapter<ApiResponse<String>>(view) {
            override fun onNext(t: ApiResponse<String>?) {
                if (t != null && t.code == 0) {
                    // Success does not insert the stage locally. The full list is requested again
                    // and arrives through onStageTaskLoaded, using a new subscriber with its own
                    // error handling.
                    loadProjectStage(projectId)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }
        addDisposable(subscriber)
        module.addTaskStage(projectId, projectStageName, subscriber)
    }

    override fun addTask(projectId: String, stageID: String, taskName: String) {
        val subscriber = object : DisposableSubscriberAdapter<ApiResponse<String>>(view) {
            override fun onNext(t: ApiResponse<String>?) {
                if (t != null && t.code == 0) {
                    // If the response carries no new task id, the return exits onNext, so neither
                    // onTaskAdded nor showError is called.
                    view.onTaskAdded(t.data ?: return, taskName)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }
        addDisposable(subscriber)
        module.addTask(projectId, stageID, taskName, subscriber)
    }

    override fun setTaskComplete(taskId: String, projectId: String, taskStatus: Int?) {
        val subscriber = object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onTaskCompleteChangeSuccess(taskId)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }
        addDisposable(subscriber)
        module.setTaskComplete(taskId, projectId, taskStatus, subscriber)
    }

    override fun importTemplate(templateId: String?, projectId: String) {
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view){
            override fun onNext(t: EmptyApiResponse?) {
                // The response content is not inspected; reaching onNext counts as success.
                view.onTemplateImported()
            }
        }
        addDisposable(subscriber)
        module.importTemplate(templateId, projectId, subscriber)
    }
}

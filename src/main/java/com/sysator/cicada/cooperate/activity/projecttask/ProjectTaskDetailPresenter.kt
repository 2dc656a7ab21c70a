/*
 * Presents a project task's detail screen by turning each user action into one backend request and
 * reporting the outcome back to the view. Almost every method hands the module a subscriber tied
 * to the view and registers it through addDisposable. Requests that return ApiResponse count as
 * successful only when the response is non-null with code 0; otherwise the view gets an
 * HttpResultException. Requests that return EmptyApiResponse or typed results call the view
 * without checking any code. Task completion and executor changes also post a "refreshTask" event
 * so other screens can reload.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.LikeCommentResult
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.entity.ProjectStageTaskInfo
import com.sysator.cicada.cooperate.entity.TaskCheckItem
import com.sysator.cicada.cooperate.entity.TaskShareInfo
import com.sysator.cicada.cooperate.entity.TaskUser
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer

import io.reactivex.subscribers.DisposableSubscriber

import org.simple.eventbus.EventBus

/**
 * Holds no state of its own: every argument needed for a callback is captured by the subscriber
 * created for that call, so concurrent requests do not interfere.
 */
class ProjectTaskDetailPresenter(view: ProjectTaskDetailContract.View, module: ProjectTaskDetailContract.Module):
    BasePresenterImpl<ProjectTaskDetailContract.View, ProjectTaskDetailContract.Module>(view, module), ProjectTaskDetailContract.Presenter {


    /**
     * Nothing is fetched on subscribe, so the screen must call loadTaskDetail itself to show
     * anything.
     */
    override fun subscribe() {
        //no-op
    }

    /**
     * A null detail is ignored, so the view receives no callback and keeps whatever it showed
     * before.
     */
    override fun loadTaskDetail(taskId: String, projectId: String?) {
        module.loadTaskDetail(taskId, projectId, object : DisposableSubscriberAdapter<ProjectStageTaskInfo>(view) {
            override fun onNext(t: ProjectStageTaskInfo?) {
                t?.let { view.onTaskDetailLoad(it) }
            }
        }.also { addDisposable(it) })
    }

    /**
     * The taskStatus argument is forwarded unchanged to the module's setTaskComplete, and on
     * success the view is told only which task changed, not the resulting status.
     */
    override fun reverseTaskCompleteStatus(taskId: String, projectId: String, taskStatus: Int?) {
        module.setTaskComplete(taskId, projectId, taskStatus, object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onTaskCompleteChangeSuccess(taskId)
                    // Posted only after the view callback; the event carries the string "1" under
                    // the "refreshTask" tag, so subscribers must register for that tag.
                    EventBus.getDefault().post("1", "refreshTask")
                } else {
                    // When the response itself is null, code falls back to -1 and the message to a
                    // fixed text, so showError always gets a non-null exception; the same fallback
                    // is repeated in every ApiResponse handler below.
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * On success the view receives the name that was sent, not a value echoed by the server.
     */
    override fun editTaskName(projectId: String?, taskId: String, taskName: String) {
        module.editTaskName(projectId, taskId, taskName, object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onTaskNameEditSuccess(taskName)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * The level is sent through the module's editTaskLevel and echoed back to the view only when
     * code is 0.
     */
    override fun updateTaskPriority(projectId: String?, taskId: String, level: Int) {
        module.editTaskLevel(projectId, taskId, level, object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onTaskLevelChangeSuccess(level)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * Unlike reverseTaskCompleteStatus, the refresh event here is posted before the view is
     * updated.
     */
    override fun updateTaskExecutors(projectId: String?, taskId: String, executors: ArrayList<TaskUser>) {
        module.updateTaskExectors(projectId, taskId, executors, object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    EventBus.getDefault().post("1", "refreshTask")
                    view.onTaskExecutorsChangeSuccess(executors)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }.also { addDisposable(it) })
    }

    override fun updateChargePerson(projectId: String?, taskId: String, taskUSer: TaskUser?) {
        // A null user, or one with a null userId, is sent as an empty string, while the view still
        // receives the original nullable user, so clearing the person reaches onChargePersonUpdate
        // as null.
        val userId = taskUSer?.userId?:""
        module.updateChargePerson(projectId, taskId, userId, object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onChargePersonUpdate(taskUSer)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * All four date and time parts may be null and are passed through to both the request and the
     * success callback exactly as given.
     */
    override fun updateTaskTime(projectId: String?, taskId: String, startDate: String?, startTime: String?, endDate: String?, endTime: String?) {
        module.updateTaskTime(projectId, taskId, startDate, startTime, endDate, endTime, object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onTaskTimeChangeSuccess(startDate, startTime, endDate, endTime)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }.also { addDisposable(it) })
    }

    override fun editTaskDesc(projectId: String?, taskId: String, desc: String) {
        module.updateTaskDesc(projectId, taskId, desc, object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onTaskDescChangeSuccess(desc)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * Uses the same module call and view callback as editCheckItem, so adding and editing differ
     * only in the contents of the TaskCheckItem passed in.
     */
    override fun addCheckItem(checkItem: TaskCheckItem) {
        module.updateCheckItem(checkItem, object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onCheckItemChanged(checkItem)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * The view is told only the checkId, so it has to apply checkedStatus itself.
     */
    override fun updateCheckItemStatus(checkId: String?, projectId: String?, checkedStatus: Int) {
        module.reverseCheckItemStatus(checkId, projectId, checkedStatus, object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onCheckItemStatusChanged(checkId)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * Identical to addCheckItem: a successful response produces onCheckItemChanged with the same
     * object that was sent.
     */
    override fun editCheckItem(checkItem: TaskCheckItem) {
        module.updateCheckItem(checkItem, object : DisposableSubscriberAdapter<ApiResponse<Any>>(view) {
            override fun onNext(t: ApiResponse<Any>?) {
                if (t != null && t.code == 0) {
                    view.onCheckItemChanged(checkItem)
                } else {
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * The result may be null and is passed to the view as is, together with the comment id that
     * was liked.
     */
    override fun likeComment(commentId: String?, projectId: String?) {
        module.likeComment(commentId, projectId, object : DisposableSubscriberAdapter<LikeCommentResult>(view) {
            override fun onNext(t: LikeCommentResult?) {
                view.onCommentLikeChangeSuccess(commentId, t)
            }
        }.also { addDisposable(it) })
    }

    /**
     * Files and ats lists are passed straight to the module; a successful send does not return the
     * new comment, so the view must reload the comments to display it.
     */
    override fun sendTaskComment(comment: String, projectId: String, files: ArrayList<String>, taskId: String, ats: java.util.ArrayList<Pair<String, Any>>) {
        module.sendComment(comment, projectId, files, taskId, ats ,object : DisposableSubscriberAdapter<ApiResponse<Any>>(view){
            override fun onNext(t: ApiResponse<Any>?) {
                if(null != t && t.code == 0){
                    view.onCommentSendSuccess()
                }else{
                    view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        }.also { addDisposable(it) })
    }

    /**
     * The response body is not inspected, so any onNext counts as a cleared time.
     */
    override fun clearTaskTime(taskId: String, projectId: String) {
        module.clearTaskTime(taskId, projectId, object : DisposableSubscriberAdapter<EmptyApiResponse>(view){
            override fun onNext(t: EmptyApiResponse?) {
                view.onTaskTimeClear()
            }
        }.also { addDisposable(it) })
    }

    /**
     * The view removes the item by the same nullable checkId that was sent.
     */
    override fun deleteCheckItem(checkId: String?, projectId: String?) {
        module.deleteCheckItem(checkId, projectId, object : DisposableSubscriberAdapter<EmptyApiResponse>(view){
            override fun onNext(t: EmptyApiResponse?) {
                view.onCheckItemDelete(checkId)
            }
        }.also { addDisposable(it) })
    }

    /**
     * Success is assumed as soon as onNext arrives, so the caller decides what to do after the
     * task is gone.
     */
    override fun deleteTask(taskId: String, projectId: String?) {
        module.deleteTask(taskId, projectId, object : DisposableSubscriberAdapter<EmptyApiResponse>(view){
            override fun onNext(t: EmptyApiResponse?) {
                view.onTaskDeleteSuccess()
            }
        }.also { addDisposable(it) })
    }

    /**
     * The module receives only bizId, taskId and projectId; the OptionFile is kept purely so the
     * view knows which entry to remove.
     */
    override fun removeFileLink(file: OptionFile, bizId: String?, taskId: String, projectId: String?) {
        module.removeFileLink(bizId, taskId, projectId, object : DisposableSubscriberAdapter<EmptyApiResponse>(view){
            override fun onNext(t: EmptyApiResponse?) {
                view.onFileDeleteSuccess(file)
            }
        }.also { addDisposable(it) })
    }

    /**
     * Only fileIds go to the server and optionFiles go to the view on success, so the caller must
     * keep both lists describing the same files.
     */
    override fun linkTaskFile(taskId: String, projectId: String?, fileIds: ArrayList<String>, optionFiles: ArrayList<OptionFile>) {
        module.linkTaskFile(taskId, projectId, fileIds, object : DisposableSubscriberAdapter<EmptyApiResponse>(view){
            override fun onNext(t: EmptyApiResponse?) {
                view.onFileLinkSuccess(optionFiles)
            }
        }.also { addDisposable(it) })
    }

    override fun getFilePreviewUrl(showName: String, fileId: String?) {
        // Calls the service directly instead of the module, so loading and error display are
        // handled by this subscriber rather than by DisposableSubscriberAdapter.
        val service = NetRequestFactory.createCooperateProjectService()
        // With a null fileId no request is made and the loading view is never shown.
        fileId?.let { _fileId ->
            service.getFilePreviewUrl(_fileId).retryWhen(RetryFilterFun()).map(HttpBodyFun()).map(ApiRequestWrapFun()).compose(SchedulersTransformer()).subscribe(object : DisposableSubscriber<String>(){
                // The loading view appears before the request starts, so each path out must hide
                // it again.
                override fun onStart() {
                    super.onStart()
                    view.showLoadingView(true)
                }

                // A null URL produces no callback, but onComplete still hides the loading view.
                override fun onNext(t: String?) {
                    t?.let { view.onPreviewUrlLoaded(it, showName) }
                }

                // Errors left after RetryFilterFun's retries end here: the loading view is hidden
                // first, then the raw throwable is shown.
                override fun onError(t: Throwable?) {
                    view.showLoadingView(false)
                    view.showError(t)
                }

                // On success the loading view is hidden here, after the URL has been delivered in
                // onNext.
                override fun onComplete() {
                    view.showLoadingView(false)
                }

            }.also { addDisposable(it) })
        }

    }

    override fun deleteComment(commentId: String?, projectId: String?) {
        module.deleteComment(commentId, projectId, object : DisposableSubscriberAdapter<EmptyApiResponse>(view){
            override fun onNext(t: EmptyApiResponse?) {
                view.onCommentDeleteSuccess(commentId)
            }
        }.also { addDisposable(it) })
    }

    /**
     * A null share result is forwarded, so the view must handle a missing link.
     */
    override fun fetchTaskShareLink(projectId: String?, taskId: String) {
        module.fetchTaskShareLink(projectId, taskId, object : DisposableSubscriberAdapter<TaskShareInfo>(view){
            override fun onNext(t: TaskShareInfo?) {
                view.onShareInfoLoad(t)
            }
        }.also { addDisposable(it) })
    }

    /**
     * A null access list becomes an empty list, so the view always receives a non-null list.
     */
    override fun loadUserAccess(projectId: String?) {
        module.loadUserAccess(projectId, object : DisposableSubscriberAdapter<ArrayList<String>>(view){
            override fun onNext(t: ArrayList<String>?) {
                view.onUserAccessLoaded(t?:ArrayList())
            }
        }.also { addDisposable(it) })
    }
}

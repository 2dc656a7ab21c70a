/*
 * Defines the contract for a project task detail screen: the View hands user actions to the
 * Presenter, the Presenter calls the Module, and the Module reports each request through a
 * DisposableSubscriberAdapter, after which the View gets one success callback. Most Module calls
 * yield only ApiResponse<Any> or EmptyApiResponse. So callbacks that hand back executors, times,
 * names or files can only receive values the Presenter was already given. projectId is nullable
 * almost everywhere, but reverseTaskCompleteStatus and clearTaskTime demand a non-null one.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.LikeCommentResult
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.entity.ProjectStageTaskInfo
import com.sysator.cicada.cooperate.entity.TaskCheckItem
import com.sysator.cicada.cooperate.entity.TaskShareInfo
import com.sysator.cicada.cooperate.entity.TaskUser
import com.sysator.cicada.http.ApiResponse

interface ProjectTaskDetailContract {
    /**
     * Most actions here have a Module counterpart, sometimes under another name
     * (updateTaskPriority to editTaskLevel, reverseTaskCompleteStatus to setTaskComplete), while
     * getFilePreviewUrl has none declared in this contract.
     */
    interface Presenter : BasePresenter {
        fun loadTaskDetail(taskId: String, projectId: String?)
        fun updateTaskExecutors(projectId: String?, taskStageId: String, executors: ArrayList<TaskUser>)
        /**
         * Takes a nullable TaskUser, while the Module's updateChargePerson needs a non-null
         * chargePersonId String, so the Presenter must derive that id; onChargePersonUpdate takes
         * the same nullable user.
         */
        fun updateChargePerson(projectId: String?, taskStageId: String, chargePerson: TaskUser?)
        fun updateTaskTime(projectId: String?, taskStageId: String, beginDate: String?, beginTime: String?, endDate: String?, endTime: String?)
        fun editCheckItem(checkItem: TaskCheckItem)
        fun updateCheckItemStatus(checkId: String?, projectId: String?, checkedStatus: Int)
        /**
         * Like editCheckItem it passes a whole TaskCheckItem, and the Module declares only
         * updateCheckItem for items; onCheckItemChanged reports a single item back.
         */
        fun addCheckItem(item: TaskCheckItem)
        fun deleteCheckItem(checkId: String?, projectId: String?)
        fun deleteComment(commentId: String?, projectId: String?)
        /**
         * content, files and atMembers have the types SendCommentDialog hands to its listener,
         * where each Pair holds the two halves of a mention split on <#-#>; projId and taskId come
         * from the caller.
         */
        fun sendTaskComment(comment: String, projId: String, files: ArrayList<String>, taskId: String, atMembers: ArrayList<Pair<String, Any>>)
        /**
         * The Module's linkTaskFile takes only fileIds; optionFiles has the type onFileLinkSuccess
         * receives.
         */
        fun linkTaskFile(taskId: String, projectId: String?, fileIds: ArrayList<String>, optionFiles: ArrayList<OptionFile>)
        /**
         * The Module removes the link by bizId alone; the OptionFile is what onFileDeleteSuccess
         * takes.
         */
        fun removeFileLink(file: OptionFile, bizId: String?, taskId: String, projectId: String?)
        fun getFilePreviewUrl(showName: String, fileId: String?)
        fun editTaskName(projectId: String?, taskId: String, taskName: String)
        fun editTaskDesc(projectId: String?, taskId: String, desc: String)
        fun likeComment(commentId: String?, projectId: String?)
        fun loadUserAccess(projectId: String?)
        fun reverseTaskCompleteStatus(taskId: String, projectId: String, taskStatus: Int?)
        fun fetchTaskShareLink(projectId: String?, taskId: String)
        fun updateTaskPriority(projectId: String?, taskId: String, level: Int)
        fun deleteTask(taskId: String, projectId: String?)
        fun clearTaskTime(stageId: String, projectId: String)
    }

    /**
     * No callback here carries an error, so failures are not reported through this interface.
     */
    interface View : BaseView {
        fun onTaskDetailLoad(projectStageTaskInfo: ProjectStageTaskInfo)
        fun onTaskExecutorsChangeSuccess(executors: ArrayList<TaskUser>)
        fun onChargePersonUpdate(taskUSer: TaskUser?)
        fun onTaskTimeChangeSuccess(beginDate: String?, beginTime: String?, endDate: String?, endTime: String?)
        fun onCheckItemChanged(checkItem: TaskCheckItem)
        fun onCheckItemStatusChanged(checkItemId: String?)
        fun onTaskDeleteSuccess()
        fun onCheckItemDelete(checkId: String?)
        fun onCommentDeleteSuccess(commentId: String?)
        fun onCommentSendSuccess()
        fun onFileLinkSuccess(optionFiles: ArrayList<OptionFile>)
        fun onFileDeleteSuccess(file: OptionFile)
        fun onPreviewUrlLoaded(previewFileUrl: String, showName: String)
        fun onTaskNameEditSuccess(taskName: String)
        fun onTaskDescChangeSuccess(desc: String)
        fun onCommentLikeChangeSuccess(id: String?, likeCommentResult: LikeCommentResult?)
        /**
         * java.util.ArrayList is the same class Kotlin's ArrayList aliases on the JVM, so it
         * matches the Module's ArrayList<String>.
         */
        fun onUserAccessLoaded(userAccess: java.util.ArrayList<String>)
        fun onTaskCompleteChangeSuccess(taskId: String)
        fun onShareInfoLoad(taskShareInfo: TaskShareInfo?)
        fun onTaskLevelChangeSuccess(level: Int)
        fun onTaskTimeClear()
    }

    /**
     * The subscriber always comes last, and its type is what the request yields: a decoded object
     * for the task detail, likes, user access and share info, EmptyApiResponse for deletes, file
     * links and clearTaskTime, and ApiResponse<Any> for the other edits.
     */
    interface Module : BaseModule {
        fun loadTaskDetail(taskId: String, projectId: String?, subscriber: DisposableSubscriberAdapter<ProjectStageTaskInfo>)
        fun updateTaskExectors(projectId: String?, taskId: String, executors: ArrayList<TaskUser>, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun updateChargePerson(projectId: String?, taskId: String, chargePersonId: String, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun updateTaskTime(projectId: String?, taskId: String, beginDate: String?, beginTime: String?, endDate: String?, endTime: String?, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun updateCheckItem(item: TaskCheckItem, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun reverseCheckItemStatus(checkId: String?, projectId: String?, checkedStatus: Int, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun deleteCheckItem(checkId: String?, projectId: String?, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)
        fun deleteComment(commentId: String?, projectId: String?, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)
        fun sendComment(comment: String, projId: String, files: ArrayList<String>, taskId: String, atMembers: ArrayList<Pair<String, Any>>, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun linkTaskFile(taskId: String, projectId: String?, fileIds: ArrayList<String>?, subscriberAdapter: DisposableSubscriberAdapter<EmptyApiResponse>)
        fun removeFileLink(bizId: String?, taskId: String, projectId: String?, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)
        fun editTaskName(projectId: String?, taskId: String, taskName: String, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun updateTaskDesc(projectId: String?, taskId: String, desc: String, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun likeComment(commentId: String?, projectId: String?, subscriber: DisposableSubscriberAdapter<LikeCommentResult>)
        fun loadUserAccess(projectId: String?, apply: DisposableSubscriberAdapter<ArrayList<String>>)
        fun setTaskComplete(taskId: String, projectId: String, taskStatus: Int?, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun fetchTaskShareLink(projectId: String?, taskId: String, subscriber: DisposableSubscriberAdapter<TaskShareInfo>)
        fun editTaskLevel(projectId: String?, taskId: String, level: Int, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>)
        fun deleteTask(taskId: String, projectId: String?, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)
        fun clearTaskTime(stageId: String, projectId: String, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)
    }
}

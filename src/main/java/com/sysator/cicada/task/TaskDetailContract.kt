/*
 * MVP contract for the task detail screen. Module methods hand their results to a
 * DisposableSubscriber instead of returning them. The Presenter takes user actions and the View
 * renders the outcomes, mostly in pairs (an update call and a matching show call). Comments and
 * records are paged with a cursor id, and separate show methods exist for refresh and load-more,
 * so a View can replace or append.
 */
package com.sysator.cicada.task

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ChildTaskBean
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.TaskBean
import com.sysator.cicada.bean.TaskCommentBean
import com.sysator.cicada.bean.TaskDetailBean
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.UploadCallbackBean
import io.reactivex.subscribers.DisposableSubscriber
import java.util.ArrayList

interface TaskDetailContract {

    /**
     * Data access for the screen. Each call is asynchronous and reports either a value or an error
     * through its subscriber, so callers own the subscriber's lifecycle and disposal.
     */
    interface Module : BaseModule {
        fun getTaskDetail(projectId: String, taskId: String, subscriber: DisposableSubscriber<TaskDetailBean>)

        /**
         * lastRecordId is nullable, so a request can be made without a cursor; getTaskRecord
         * mirrors this with its own cursor parameter.
         */
        fun getTaskComment(taskId: String, lastRecordId: String?,
                           subscriber: DisposableSubscriber<ListResponse<TaskCommentBean>>)

        fun getTaskRecord(taskId: String, lastCommentId: String?,
                          subscriber: DisposableSubscriber<ListResponse<TaskCommentBean>>)

        fun getTaskPermission(projectId: String, subscriber: DisposableSubscriber<TaskPermission>)

        /**
         * Returns the upload callback data for a named file, and isOffice lets the request tell
         * office files apart from other files.
         */
        fun getCallback(projectId: String, taskId: String, name: String, isOffice: Boolean,
                        subscriber: DisposableSubscriber<UploadCallbackBean>)

        fun updateTimeOut(taskId: String, newTime: String, subscriber: DisposableSubscriber<Boolean>)

        fun updateTaskTime(taskId: String, taskTime: String, subscriber: DisposableSubscriber<Boolean>)

        fun changeTelephoneNotify(taskId: String, telephoneNotify: Int, subscriber: DisposableSubscriber<Boolean>)

        fun deleteTask(taskId: String, subscriber: DisposableSubscriber<Boolean>)

        fun updateTaskName(projectId: String, taskId: String, taskName: String,
                           subscriber: DisposableSubscriber<Boolean>)

        fun updateTaskDescription(taskId: String, description: String,
                                  subscriber: DisposableSubscriber<Boolean>)

        fun setAutoNotify(taskId: String, autoNotify: Boolean,
                          subscriber: DisposableSubscriber<Boolean>)

        fun fallow(taskId: String, memberBeen: ArrayList<MemberBean>,
                   subscriber: DisposableSubscriber<Boolean>)

        fun disPatchTask(taskId: String, memberBeen: ArrayList<MemberBean>,
                         subscriber: DisposableSubscriber<Boolean>)

        fun refreshOptions(taskId: String, subscriber: DisposableSubscriber<ArrayList<FileBean>>)

        fun updateTaskDoneStatus(taskId: String, isDone: Boolean,
                                 subscriber: DisposableSubscriber<Boolean>)

        fun updateChildTaskDoneStatus(childTaskId: String, done: Boolean,
                                      subscriber: DisposableSubscriber<Boolean>)

        fun updateChildTask(childTaskId: String, newContent: String,
                            subscriber: DisposableSubscriber<Boolean>)

        fun deleteChildTask(childTaskId: String, subscriber: DisposableSubscriber<Boolean>)

        /**
         * Unlike most of the mutations, which only report a Boolean, this returns the created
         * ChildTaskBean, so the View can show the new child task.
         */
        fun addChildTask(stageId: String, taskId: String, content: String,
                         subscriber: DisposableSubscriber<ChildTaskBean>)

        fun deleteComment(commentId: String, subscriber: DisposableSubscriber<Boolean>)

        /**
         * Creates a task from a filled TaskDetailBean and returns the resulting TaskBean, which is
         * handed to showAddTaskComplete or showAddTaskError.
         */
        fun addNewTask(projectId: String, stageId: String, detailBean: TaskDetailBean,
                       subscriber: DisposableSubscriber<TaskBean>)

        /**
         * id is the attached option's FileBean id, the same value that UnlinkOptionClick passes to
         * onFileUnlink.
         */
        fun unlinkOption(taskId: String, id: String,
                         subscriber: DisposableSubscriber<Boolean>)
    }

    /**
     * Rendering side. Every method receives a ready value, so a View only draws state and holds no
     * request logic.
     */
    interface View : BaseView {
        fun showTaskDetail(taskDetailBean: TaskDetailBean)

        fun showOptionsUploadSuccess(fileBeans: ArrayList<FileBean>)

        /**
         * Failure is reported one FileBean at a time, while success delivers the whole uploaded
         * list.
         */
        fun showOptionsUploadFailed(fileBean: FileBean)

        fun showTimeOut(time: String)

        fun showTaskTimeUpdatedStatus(taskTime: String?)

        fun showTelephoneNotify(telephoneNotify: Int)

        /**
         * The second flag decides whether a toast accompanies the deletion result.
         */
        fun showTaskDelete(delete: Boolean, showToast: Boolean)

        fun showTaskNameUpdate(newTaskName: String)

        fun showDescriptionUpdate(description: String)

        fun showAutoNotify(autoNotify: Boolean)

        fun showFallowUpdate(memberBeen: ArrayList<MemberBean>)

        fun showDispatchUpdate(memberBeen: ArrayList<MemberBean>)

        fun showLoadMoreComment(commentBeen: ArrayList<TaskCommentBean>)

        fun showRefreshComment(commentBeen: ArrayList<TaskCommentBean>)

        fun showLoadMoreRecord(commentBeen: ArrayList<TaskCommentBean>)

        fun showRefreshRecord(commentBeen: ArrayList<TaskCommentBean>)

        fun showTaskDone(done: Boolean)

        fun showTabSelected(position: Int)

        fun showChildTaskDoneStatus(childTaskId: String, done: Boolean)

        fun showChildTaskUpdate(childTaskId: String, newContent: String)

        fun showDeleteChildTask(childTaskBean: ChildTaskBean)

        fun showCommentDelete(commentRecordId: String)

        fun showAddChildTask(taskBean: ChildTaskBean)

        fun showAddTaskComplete(caseStageBean: TaskBean)

        fun showAddTaskError()

        fun showOptionUnlinked(optionId: String)

        fun responseTaskPermission(taskPermission: TaskPermission)
    }

    /**
     * User actions from the screen. Apart from onGetTaskDetail and requestTaskPermission, no
     * method takes a task or project id, so an implementation must keep the current task itself
     * before the others can reach the Module.
     */
    interface Presenter : BasePresenter {
        /**
         * Called by UnlinkOptionClick with the id of the option file chosen in the bottom popup.
         */
        fun onFileUnlink(id: String)

        fun onGetTaskDetail(taskId: String)

        fun onLoadMoreComment(lastRecordId: String)

        fun onRefreshComment()

        fun onLoadMoreRecord(lastCommentId: String)

        fun onRefreshRecord()

        /**
         * Takes local picture paths, which are uploaded and then reported through
         * showOptionsUploadSuccess or showOptionsUploadFailed.
         */
        fun onUploadOptions(pictures: ArrayList<String>)

        fun onUpdateTaskTime(taskTime: String)

        fun onChildTaskUpdate(childTaskId: String, newContent: String)

        fun onChildTaskDelete(childTaskBean: ChildTaskBean)

        fun onAddChildTask(childTaskName: String)

        fun onUpdateChildStatus(childTaskId: String, done: Boolean)

        fun onChangeTelephoneNotify(telephoneNotify: Int)

        fun onDoneClick(taskDetailBean: TaskDetailBean)

        fun onDoneCheckChanged(isDone: Boolean)

        fun onTabSelected(value: Int)

        /**
         * Takes a nullable time, unlike onUpdateTaskTime, so a caller can pass no value.
         */
        fun onTimeUpdate(time: String?)

        fun onTaskDelete()

        fun onTaskNameUpdate(newTaskName: String)

        fun onDescriptionUpdate(description: String)

        fun onAutoNotify(autoNotify: Boolean)

        fun onFallow(memberBeen: ArrayList<MemberBean>)

        fun onDispatch(memberBeen: ArrayList<MemberBean>)

        fun onDeleteComment(commentId: String)

        fun requestTaskPermission(projectId: String)
    }
}

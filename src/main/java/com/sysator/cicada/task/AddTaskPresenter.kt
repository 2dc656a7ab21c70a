/*
 * Drives the task screen when a new task is being created. It starts the view with an empty
 * TaskDetailBean and passes most edits straight back to the view as they happen. It reaches the
 * module only when the user finishes, sending the filled bean together with the constructor's
 * project and stage ids. The request's subscriber is registered through addDisposable so the base
 * presenter can manage it.
 */
package com.sysator.cicada.task

import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ChildTaskBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.TaskBean
import com.sysator.cicada.bean.TaskDetailBean
import com.sysator.cicada.utils.ToastUtils

internal class AddTaskPresenter(view: TaskDetailContract.View,
                                module: TaskDetailContract.Module,
                                private val projectId: String,
                                private val stageId: String
)
    : BasePresenterImpl<TaskDetailContract.View, TaskDetailContract.Module>(view, module)
        , TaskDetailContract.Presenter {

    /**
     * Seeds the view with a fresh, empty bean, so the form starts blank instead of loading an
     * existing task.
     */
    override fun subscribe() {
        view.showTaskDetail(TaskDetailBean())
    }

    override fun onDoneClick(taskDetailBean: TaskDetailBean) {
        // projectId and stageId come from the constructor rather than the bean. The apply block
        // registers the adapter as a disposable when it is created, before addNewTask receives it.
        module.addNewTask(projectId, stageId, taskDetailBean,
                object : DisposableSubscriberAdapter<TaskBean>(view, false) {
                    override fun onNext(caseStageBean: TaskBean) {
                        view.showAddTaskComplete(caseStageBean)
                    }

                    // The view is told of the failure first, then super.onError runs. Only an
                    // Http400Exception whose code equals -100 also shows a toast; the code is read
                    // through HttpResultException.
                    override fun onError(t: Throwable) {
                        view.showAddTaskError()
                        super.onError(t)
                        if (t is Http400Exception) {
                            val code = (t as HttpResultException).code
                            if (code == -100) {
                                ToastUtils.showToast("该案件阶段不存在", false)
                            }
                        }

                    }
                }.apply { addDisposable(this) }
        )
    }

    /**
     * An empty name is dropped and the view keeps the old one, while any other string, even
     * whitespace only, is passed through.
     */
    override fun onTaskNameUpdate(newTaskName: String) {
        if (newTaskName.isNotEmpty())
            view.showTaskNameUpdate(newTaskName)
    }

    override fun onDoneCheckChanged(isDone: Boolean) {
        view.showTaskDone(isDone)
    }

    override fun onDescriptionUpdate(description: String) {
        view.showDescriptionUpdate(description)
    }

    /**
     * Only a ChildTaskBean built from the name is handed to the view; the module is not called
     * here.
     */
    override fun onAddChildTask(childTaskName: String) {
        view.showAddChildTask(ChildTaskBean(childTaskName))
    }

    override fun onChildTaskUpdate(childTaskId: String, content: String) {
        view.showChildTaskUpdate(childTaskId, content)
    }

    override fun onUpdateChildStatus(childTaskId: String, done: Boolean) {

    }

    override fun onChildTaskDelete(childTaskBean: ChildTaskBean) {
        view.showDeleteChildTask(childTaskBean)
    }

    override fun onDispatch(list: ArrayList<MemberBean>) {
        view.showDispatchUpdate(list)
    }

    /**
     * A null time reaches the view as an empty string.
     */
    override fun onTimeUpdate(time: String?) {
        view.showTimeOut(time.orEmpty())
    }

    override fun onFallow(memberBeen: ArrayList<MemberBean>) {
        view.showFallowUpdate(memberBeen)
    }

    override fun onAutoNotify(autoNotify: Boolean) {
        view.showAutoNotify(true)
    }

    override fun onChangeTelephoneNotify(telephoneNotify: Int) {
        view.showTelephoneNotify(telephoneNotify)
    }

    override fun onUploadOptions(pictures: ArrayList<String>) {

    }

    override fun onUpdateTaskTime(taskTime: String) {
        view.showTaskTimeUpdatedStatus(taskTime)
    }

    override fun onFileUnlink(id: String) {

    }

    override fun onGetTaskDetail(taskId: String) {

    }

    override fun requestTaskPermission(projectId: String) {

    }

    override fun onTaskDelete() {

    }

    override fun onTabSelected(value: Int) {

    }

    override fun onRefreshComment() {

    }

    override fun onRefreshRecord() {

    }

    override fun onDeleteComment(commentId: String) {

    }

    override fun onLoadMoreComment(lastRecordId: String) {

    }

    override fun onLoadMoreRecord(lastCommentId: String) {

    }


}

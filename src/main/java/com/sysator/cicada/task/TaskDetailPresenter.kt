/*
 * Backs a task detail screen: each user action calls one module method with an anonymous
 * DisposableSubscriberAdapter whose onNext pushes the server result into the view. Most
 * subscribers are registered through addDisposable before the request starts. subscribe loads the
 * task and its permissions, and most successful edits then call onRefreshRecord so the activity
 * record list reflects the change. Attachments take a two-step path: onUploadOptions asks the
 * module for upload callback parameters per file and passes each prepared FileBean to a shared
 * OptionsUploadManager, whose status callback reloads the option list through refreshOptions.
 */
package com.sysator.cicada.task

import android.text.TextUtils
import android.util.Base64
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.ChildTaskBean
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.TaskCommentBean
import com.sysator.cicada.bean.TaskDetailBean
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.utils.ToastUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.ProtocolException

/**
 * projectId, stageId and taskId are fixed for the presenter's lifetime and scope every request;
 * stageId is only used when adding a child task.
 */
class TaskDetailPresenter(
    view: TaskDetailContract.View,
    module: TaskDetailContract.Module,
    private val projectId: String,
    private val stageId: String,
    private val taskId: String
) :
    BasePresenterImpl<TaskDetailContract.View, TaskDetailContract.Module>(view, module), TaskDetailContract.Presenter {

    /**
     * Starts the detail and permission requests together, without waiting for either; the
     * permission request is given taskId as its argument.
     */
    override fun subscribe() {
        onGetTaskDetail(taskId)
        requestTaskPermission(taskId)
    }

    override fun onGetTaskDetail(taskId: String) {
        val subscriber = object : DisposableSubscriberAdapter<TaskDetailBean>(view = view) {
            override fun onNext(t: TaskDetailBean) {
                // Writes the shared Permissions state for this project before the view renders the
                // task, then loads the first page of records.
                Permissions.projectId = projectId
                Permissions.setStatus(projectId, t.projectStatus)
                view.showTaskDetail(t)
                onRefreshRecord()
            }

            override fun onError(t: Throwable) {
                when (t) {
                    is Http400Exception -> {
                        // Code -100 from the server means the task no longer exists, so the view
                        // is told it was deleted and the return skips the default error handling;
                        // any other 400 code and any other error fall through to super.onError.
                        if (t.code == -100) {
                            // 已删除
                            view.showTaskDelete(true, true)
                            return
                        }
                        super.onError(t)
                    }
                    else -> super.onError(t)
                }
            }
        }
        addDisposable(subscriber)
        module.getTaskDetail(projectId, taskId, subscriber)
    }

    override fun onTaskNameUpdate(newTaskName: String) {
        // isEmpty does not trim, so a name of only spaces passes this check and is sent to the
        // server.
        if (newTaskName.isEmpty()) {
            ToastUtils.showToast("任务名称不能为空", false);
            return
        }
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(t: Boolean) {
                if (t) {
                    view.showTaskNameUpdate(newTaskName)
                }
            }
        }
        addDisposable(subscriber)
        module.updateTaskName(projectId, taskId, newTaskName, subscriber)
    }

    override fun onDoneCheckChanged(isDone: Boolean) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(t: Boolean) {
                // The view receives the server's result rather than the requested isDone, and the
                // record list is reloaded only when that result is true.
                view.showTaskDone(t)
                if (t) {
                    onRefreshRecord()
                }
            }
        }
        addDisposable(subscriber)
        module.updateTaskDoneStatus(taskId, isDone, subscriber)
    }

    override fun onDescriptionUpdate(description: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(success: Boolean) {
                if (success) {
                    view.showDescriptionUpdate(description)
                    onRefreshRecord()
                }
            }
        }
        addDisposable(subscriber)
        module.updateTaskDescription(taskId, description, subscriber)
    }

    override fun onAddChildTask(childTaskName: String) {
        val subscriber = object : DisposableSubscriberAdapter<ChildTaskBean>(view, false) {
            override fun onNext(t: ChildTaskBean) {
                // When the server returns a child task with empty content, the locally typed name
                // is filled in so the list shows a label.
                if (TextUtils.isEmpty(t.content)) {
                    t.content = childTaskName
                }
                view.showAddChildTask(t)
                onRefreshRecord()
            }
        }
        addDisposable(subscriber)
        module.addChildTask(stageId, taskId, childTaskName, subscriber)
    }

    override fun onChildTaskUpdate(childTaskId: String, content: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                if (aBoolean) {
                    view.showChildTaskUpdate(childTaskId, content)
                    onRefreshRecord()
                }
            }
        }
        addDisposable(subscriber)
        module.updateChildTask(childTaskId, content, subscriber)
    }

    override fun onChildTaskDelete(childTaskBean: ChildTaskBean) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                if (aBoolean) {
                    view.showDeleteChildTask(childTaskBean)
                    onRefreshRecord()
                }
            }
        }
        addDisposable(subscriber)
        module.deleteChildTask(childTaskBean.id, subscriber)
    }

    override fun onDispatch(list: ArrayList<MemberBean>) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                // The new assignee list is shown and records reloaded whatever boolean the server
                // returns.
                view.showDispatchUpdate(list)
                onRefreshRecord()
            }
        }
        addDisposable(subscriber)
        module.disPatchTask(taskId, list, subscriber)
    }

    override fun onTimeUpdate(time: String?) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                if (aBoolean) {
                    // A null time clears the deadline: the view gets an empty string.
                    view.showTimeOut(time ?: "")
                    onRefreshRecord()
                }
            }
        }
        addDisposable(subscriber)
        // A non-null time has every capital T removed before it is sent, while the view gets it
        // unchanged; null is sent as a fixed placeholder timestamp instead.
        module.updateTimeOut(taskId, time?.replace("T", "") ?: "1900-01-01 00:00:00", subscriber)
    }

    override fun onFallow(memberBeen: ArrayList<MemberBean>) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                if (aBoolean) {
                    view.showFallowUpdate(memberBeen)
                    onRefreshRecord()
                }
            }
        }
        addDisposable(subscriber)
        module.fallow(taskId, memberBeen, subscriber)
    }

    override fun onAutoNotify(autoNotify: Boolean) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                // The switch state shown comes from the server result, not from the requested
                // autoNotify.
                view.showAutoNotify(aBoolean)
                if (aBoolean) {
                    onRefreshRecord()
                }
            }
        }
        addDisposable(subscriber)
        module.setAutoNotify(taskId, autoNotify, subscriber)
    }

    /**
     * Passing null as the cursor asks for the first page, and the view replaces its record list
     * with it.
     */
    override fun onRefreshRecord() {
        val subscriber = object : DisposableSubscriberAdapter<ListResponse<TaskCommentBean>>(view, false) {
            override fun onNext(listResponse: ListResponse<TaskCommentBean>) {
                view.showRefreshRecord(listResponse.results)
            }
        }
        addDisposable(subscriber)
        module.getTaskRecord(taskId, null, subscriber)
    }

    /**
     * The given id is forwarded as the paging cursor, so the result is appended by the view as the
     * next page of records.
     */
    override fun onLoadMoreRecord(lastCommentId: String) {
        val subscriber = object : DisposableSubscriberAdapter<ListResponse<TaskCommentBean>>(view, false) {
            override fun onNext(listResponse: ListResponse<TaskCommentBean>) {
                view.showLoadMoreRecord(listResponse.results)
            }
        }
        addDisposable(subscriber)
        module.getTaskRecord(taskId, lastCommentId, subscriber)
    }

    override fun onRefreshComment() {
        val subscriber = object : DisposableSubscriberAdapter<ListResponse<TaskCommentBean>>(view, false) {
            override fun onNext(listResponse: ListResponse<TaskCommentBean>) {
                view.showRefreshComment(listResponse.results)
            }
        }
        addDisposable(subscriber)
        // Same first-page request as records, but against the comment list.
        module.getTaskComment(taskId, null, subscriber)
    }

    override fun onLoadMoreComment(lastRecordId: String) {
        val subscriber = object : DisposableSubscriberAdapter<ListResponse<TaskCommentBean>>(view, false) {
            override fun onNext(listResponse: ListResponse<TaskCommentBean>) {
                view.showLoadMoreComment(listResponse.results)
            }
        }
        addDisposable(subscriber)
        module.getTaskComment(taskId, lastRecordId, subscriber)
    }

    override fun onUpdateChildStatus(childTaskId: String, done: Boolean) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                // The view shows the requested done state even if the server returns false; only a
                // true result reloads records.
                view.showChildTaskDoneStatus(childTaskId, done)
                if (aBoolean) {
                    onRefreshRecord()
                }
            }
        }
        addDisposable(subscriber)
        module.updateChildTaskDoneStatus(childTaskId, done, subscriber)
    }

    override fun onTaskDelete() {
        val taskDeleteSubscriber = object : DisposableSubscriberAdapter<Boolean>(view = view) {
            override fun onNext(aBoolean: Boolean) {
                // The second argument is false here, while the deleted-on-load case in
                // onGetTaskDetail passes true.
                view.showTaskDelete(aBoolean, false)
            }

            override fun onError(t: Throwable) {
                // a ProtocolException is treated as a successful delete
                when (t) {
                    is ProtocolException -> view.showTaskDelete(true, false)
                    else -> super.onError(t)
                }
            }
        }
        addDisposable(taskDeleteSubscriber)
        module.deleteTask(taskId, taskDeleteSubscriber)
    }

    override fun onDoneClick(taskDetailBean: TaskDetailBean) {
    }

    /**
     * The loading view is shown before the request; value 1 loads the record list and any other
     * value loads comments.
     */
    override fun onTabSelected(value: Int) {
        view.showLoadingView(true)
        view.showTabSelected(value)
        if (value == 1) onRefreshRecord() else onRefreshComment()
    }

    override fun onFileUnlink(id: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                if (aBoolean) {
                    // Removes the unlinked attachment from the view by id, then reloads records.
                    view.showOptionUnlinked(id)
                    onRefreshRecord()
                }
            }
        }
        addDisposable(subscriber)
        module.unlinkOption(taskId, id, subscriber)
    }

    override fun onDeleteComment(commentId: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                // The comment is removed from the view whatever the server returns, and no record
                // reload follows.
                view.showCommentDelete(commentId)
            }
        }
        addDisposable(subscriber)
        module.deleteComment(commentId, subscriber)
    }

    override fun onChangeTelephoneNotify(telephoneNotify: Int) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                if (aBoolean) {
                    view.showTelephoneNotify(telephoneNotify)
                }
            }
        }
        addDisposable(subscriber)
        module.changeTelephoneNotify(taskId, telephoneNotify, subscriber)
    }

    override fun onUpdateTaskTime(taskTime: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(aBoolean: Boolean) {
                view.showTaskTimeUpdatedStatus(taskTime)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // After the default error handling, the view is told null so it can drop the time
                // it was showing.
                view.showTaskTimeUpdatedStatus(null)
            }
        }
        addDisposable(subscriber)
        module.updateTaskTime(taskId, taskTime, subscriber)
    }

    /***
     * *************************************************** options upload **********************************************************
     */

    override fun onUploadOptions(pictures: ArrayList<String>) {

        // Builds one FileBean per local path; File.length returns 0 for a missing file, so size
        // becomes "0" rather than failing here.
        val fileBeans = pictures.map {
            val file = File(it)
            FileBean(
                size = file.length().toString(),
                name = file.name,
                localPath = file.absolutePath,
                uploadInfo = FileBean.UploadInfo()
            )
        }

        // Each file gets its own callback request, so files proceed and fail independently of one
        // another.
        fileBeans.forEach {
            val callbackSubscriber = object : DisposableSubscriberAdapter<UploadCallbackBean>(view, false) {
                override fun onNext(t: UploadCallbackBean) {
                    // The server's uniqueId becomes both the bean's id and the storage object key.
                    it.fileId = t.fileId
                    it.id = t.uniqueId
                    it.uploadInfo.objectKey = t.uniqueId
                    it.uploadInfo.host = t.host
                    var callbackUrl: String? = null
                    var callbackBody: String? = null
                    try {
                        // The callback field is Base64-encoded JSON. A JSON failure reports this
                        // file as failed, and upload(it) below is not called.
                        val json = JSONObject(String(Base64.decode(t.callback, Base64.DEFAULT)))
                        // getString throws JSONException when a key is absent, so a missing
                        // callbackUrl or callbackBody takes the same failure path as malformed
                        // JSON.
                        callbackUrl = json.getString("callbackUrl")
                        callbackBody = json.getString("callbackBody")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        view.showOptionsUploadFailed(it)
                        return
                    }
                    it.uploadInfo.callbackUrl = callbackUrl
                    it.uploadInfo.callbackBody = callbackBody
                    upload(it)
                }

                // A failed callback request only marks this file as failed; super.onError is not
                // called, so no default error handling runs.
                override fun onError(t: Throwable) {
                    view.showOptionsUploadFailed(it)
                }
            }
            // it.isOfficeOnline is whatever the FileBean holds, as the map above does not set it.
            module.getCallback(projectId, taskId, it.name, it.isOfficeOnline, callbackSubscriber)
        }

    }

    /**
     * Created lazily on the first upload and then shared by every file for the presenter's
     * lifetime; its callback fires per file, reloading options on status 4, showing a
     * partial-failure toast on status 3 and ignoring all other statuses.
     */
    private val optionsUploadManager: OptionsUploadManager by lazy {
        OptionsUploadManager().apply {
            setCallback(object : OptionsUploadManager.FinishCallback {
                override fun onStatusChanged(status: Int, fileBean: FileBean) {
                    if (status == 4) {
                        refreshOptions()
                    } else if (status == 3) {
                        ToastUtils.showToast("部分文件上传失败", false)
                    }
                }
            })
        }
    }

    /**
     * Hands a file whose uploadInfo already holds host, objectKey and callback fields to the
     * shared manager.
     */
    private fun upload(fileBean: FileBean) {
        optionsUploadManager.start(fileBean)
    }

    /**
     * Fetches the task's full attachment list and gives it to the view; it runs once per status-4
     * callback, so several finished files cause several reloads.
     */
    private fun refreshOptions() {
        val subscriber = object : DisposableSubscriberAdapter<ArrayList<FileBean>>(view, false) {
            override fun onNext(fileBeans: ArrayList<FileBean>) {
                view.showOptionsUploadSuccess(fileBeans)
            }
        }
        addDisposable(subscriber)
        module.refreshOptions(taskId, subscriber)
    }

    override fun requestTaskPermission(projectId: String) {
        // This subscriber is passed straight to the module without addDisposable; a null
        // permission result is ignored and nothing reaches the view.
        module.getTaskPermission(projectId, object :DisposableSubscriberAdapter<TaskPermission>(view) {
            override fun onNext(t: TaskPermission?) {
                t?.let {
                    view.responseTaskPermission(it)
                }
            }

        })
    }
}

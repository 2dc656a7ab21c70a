/*
 * Turns task-screen requests into calls on one shared ProjectService client and pushes each result
 * into the DisposableSubscriber the caller passes in. Each method builds its request, most often
 * as a HashMap filled in an anonymous init block, then chains a retry step and a mapping step
 * before SchedulersTransformer and the subscribe call. The mapping step is HttpBodyFun where the
 * subscriber expects a bean, and HttpCodeBooleanFun where it expects a Boolean. No method returns
 * anything, so each call starts its request at once, and the caller stops it by disposing its own
 * subscriber. Single-field edits sent through updateTaskInfo, updateTaskInformation and
 * updateChildTask nest the changed field in an update_info map beside the id.
 */
package com.sysator.cicada.task

import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.bean.ChildTaskBean
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.TaskBean
import com.sysator.cicada.bean.TaskCommentBean
import com.sysator.cicada.bean.TaskDetailBean
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

import java.net.ProtocolException

class TaskModule : TaskDetailContract.Module {

    /**
     * Created once per TaskModule and used by every request method; the module holds no other
     * state.
     */
    private val service: ProjectService = ServiceFactory.create(ProjectService::class.java)

    /**
     * Flattens detailBean into the create-task body, and HttpBodyFun turns the reply into the
     * TaskBean handed to subscriber. The keys here (isnotify, taskstatus, endtime) are spelled
     * differently from the update_info keys that the update methods below use for similar fields.
     */
    override fun addNewTask(projectId: String, stageId: String, detailBean: TaskDetailBean, subscriber: DisposableSubscriber<TaskBean>) {
        service.addNewTask(object : HashMap<String, Any>() {
            init {
                put("project_id", projectId)
                put("stage_id", stageId)
                put("title", detailBean.name)
                put("isnotify", detailBean.isNotify)
                put("taskstatus", detailBean.status)
                // The content field is always sent as an empty string; the typed text from
                // detailBean goes only under description.
                put("content", "")
                put("description", detailBean.description)
                // Every T in endTime is removed rather than replaced, so the parts on either side
                // are joined directly: a value shaped like 12T30 is sent as 1230.
                put("endtime", detailBean.endTime.replace("T", ""))
                put("phone_notice", detailBean.telNotify)
                put("working_hours", detailBean.taskTime)
                // focus, assigned and options are sent as lists of ids only, using fileId for
                // options. An empty list is still sent, as an empty array.
                put("focuses", detailBean.focus.map { it.id })
                put("assigned", detailBean.assigned.map { it.id })
                put("options", detailBean.options.map { it.fileId })
                put("checkinfo", detailBean.checkInfo)
                // client_type is the fixed string 3 here and in the other task requests that carry
                // it; addChildTask and both child-task updates send no client_type.
                put("client_type", "3")
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Unlike the other reads, the mapped detail also passes through a PermissionTransformer built
     * from projectId before scheduling. projectId is used only by that step, not by the service
     * call.
     */
    override fun getTaskDetail(projectId: String, taskId: String, subscriber: DisposableSubscriber<TaskDetailBean>) {
        service.getTaskDetail(taskId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(PermissionTransformer(projectId))
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The new title goes through updateTaskInfo. The description, end date, notify and done-status
     * edits go through updateTaskInformation instead, so moving a field between methods also
     * changes which service call receives it.
     */
    override fun updateTaskName(projectId: String, taskId: String, taskName: String, subscriber: DisposableSubscriber<Boolean>) {
        service.updateTaskInfo(object : HashMap<String, Any>() {
            init {
                put("task_id", taskId)
                put("client_type", "3")
                put("update_info", object : HashMap<String, Any>() {
                    init {
                        put("title", taskName)
                    }
                })
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun updateTaskDescription(taskId: String, description: String, subscriber: DisposableSubscriber<Boolean>) {
        service.updateTaskInformation(object : HashMap<String, Any>() {
            init {
                put("task_id", taskId)
                put("client_type", "3")
                put("update_info", object : HashMap<String, Any>() {
                    init {
                        put("description", description)
                    }
                })
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Creates a child task from task_id, stage_id and content alone, and HttpBodyFun turns the
     * reply into the ChildTaskBean for the subscriber.
     */
    override fun addChildTask(stageId: String, taskId: String, content: String, subscriber: DisposableSubscriber<ChildTaskBean>) {
        service.addChildTask(object : HashMap<String, Any>() {
            init {
                put("task_id", taskId)
                put("stage_id", stageId)
                put("content", content)
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * childTaskId is sent as checkinfo_id, and the new text goes under contents, plural, inside
     * update_info.
     */
    override fun updateChildTask(childTaskId: String, newContent: String, subscriber: DisposableSubscriber<Boolean>) {
        service.updateChildTask(object : HashMap<String, Any>() {
            init {
                put("checkinfo_id", childTaskId)
                put("update_info", object : HashMap<String, Any>() {
                    init {
                        put("contents", newContent)
                    }
                })
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun deleteChildTask(childTaskId: String, subscriber: DisposableSubscriber<Boolean>) {
        service.deleteChildTask(childTaskId)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Collects each member's first destructured component (its id) into a list presized to the
     * member count, then sends that list as assignee. An empty member list sends an empty assignee
     * array.
     */
    override fun disPatchTask(taskId: String, memberBeen: ArrayList<MemberBean>, subscriber: DisposableSubscriber<Boolean>) {
        val arr = ArrayList<Any?>(memberBeen.size)
        for ((id) in memberBeen) {
            arr.add(id)
        }
        service.disPatchTask(object : HashMap<String, Any>() {
            init {
                put("task_id", taskId)
                put("assignee", arr)
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun updateTimeOut(taskId: String, newTime: String, subscriber: DisposableSubscriber<Boolean>) {
        service.updateTaskInformation(object : HashMap<String, Any>() {
            init {
                put("task_id", taskId)
                put("client_type", "3")
                put("update_info", object : HashMap<String, Any>() {
                    init {
                        put("end_date", newTime)
                    }
                })
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Uses the same id collection as disPatchTask, but sends the list under focuses instead of
     * assignee.
     */
    override fun fallow(taskId: String, memberBeen: ArrayList<MemberBean>, subscriber: DisposableSubscriber<Boolean>) {
        val arr = ArrayList<Any?>(memberBeen.size)
        for ((id) in memberBeen) {
            arr.add(id)
        }
        service.fallow(object : HashMap<String, Any>() {
            init {
                put("task_id", taskId)
                put("focuses", arr)
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The flag is sent as the integer 1 or 0, not as a Boolean.
     */
    override fun setAutoNotify(taskId: String, autoNotify: Boolean, subscriber: DisposableSubscriber<Boolean>) {
        service.updateTaskInformation(object : HashMap<String, Any>() {
            init {
                put("task_id", taskId)
                put("client_type", "3")
                put("update_info", object : HashMap<String, Any>() {
                    init {
                        put("is_notify", if (autoNotify) 1 else 0)
                    }
                })
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * lastCommentId is passed straight to getRecords, null included, and HttpBodyFun yields the
     * ListResponse of TaskCommentBean.
     */
    override fun getTaskRecord(taskId: String, lastCommentId: String?, subscriber: DisposableSubscriber<ListResponse<TaskCommentBean>>) {
        service.getRecords(taskId, lastCommentId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Done status is sent as the string 1 or 0, while setAutoNotify and updateChildTaskDoneStatus
     * send integers, so keep each type as written when editing.
     */
    override fun updateTaskDoneStatus(taskId: String, isDone: Boolean, subscriber: DisposableSubscriber<Boolean>) {
        service.updateTaskInformation(object : HashMap<String, Any>() {
            init {
                put("task_id", taskId)
                put("client_type", "3")
                put("update_info", object : HashMap<String, Any>() {
                    init {
                        put("task_status", if (isDone) "1" else "0")
                    }
                })
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Child done status is sent as the integer 1 or 0 under info_status, next to checkinfo_id.
     */
    override fun updateChildTaskDoneStatus(childTaskId: String, done: Boolean, subscriber: DisposableSubscriber<Boolean>) {
        service.updateChildTask(object : HashMap<String, Any>() {
            init {
                put("checkinfo_id", childTaskId)
                put("update_info", object : HashMap<String, Any>() {
                    init {
                        put("info_status", if (done) 1 else 0)
                    }
                })
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Uses its own retry rule in place of RetryFilterFun, and passes the client type 3 as a plain
     * argument instead of in a body map.
     */
    override fun deleteTask(taskId: String, subscriber: DisposableSubscriber<Boolean>) {
        // Retries up to three times unless the failure is a protocol error.
        service.deleteTask(taskId, "3")
                .retry(3) { throwable -> throwable !is ProtocolException }
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun unlinkOption(taskId: String, id: String, subscriber: DisposableSubscriber<Boolean>) {
        service.unlinkOption(taskId, id)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Only the comment id is sent, and the reply is reduced to a Boolean by HttpCodeBooleanFun.
     */
    override fun deleteComment(commentId: String, subscriber: DisposableSubscriber<Boolean>) {
        service.deleteComment(commentId)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Mirrors getTaskRecord, but reads through getComments and passes lastRecordId as given, null
     * included.
     */
    override fun getTaskComment(taskId: String, lastRecordId: String?, subscriber: DisposableSubscriber<ListResponse<TaskCommentBean>>) {
        service.getComments(taskId, lastRecordId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Here map runs before retryWhen, so an error raised while mapping the reply also goes through
     * RetryFilterFun. If that resubscribes, the whole request is sent again, whereas most other
     * methods apply the retry before mapping.
     */
    override fun changeTelephoneNotify(taskId: String, telephoneNotify: Int, subscriber: DisposableSubscriber<Boolean>) {
        service.changeTelephoneNotify(object : HashMap<String, Any>() {
            init {
                put("task_id", taskId)
                put("new_status", telephoneNotify)
            }
        })
                .map(HttpCodeBooleanFun())
                .retryWhen(RetryFilterFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Working hours are sent as the given string through updateTaskInfo. As in
     * changeTelephoneNotify, the retry step follows the mapping step.
     */
    override fun updateTaskTime(taskId: String, taskTime: String, subscriber: DisposableSubscriber<Boolean>) {
        service.updateTaskInfo(object : HashMap<String, Any>() {
            init {
                put("task_id", taskId)
                put("client_type", "3")
                put("update_info", object : HashMap<String, Any>() {
                    init {
                        put("working_hours", taskTime)
                    }
                })
            }
        })
                .map(HttpCodeBooleanFun())
                .retryWhen(RetryFilterFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * taskId is sent as relationId and name as fileName, and uploadSourceType is fixed at 3.
     * fileType comes from isOffice: true gives 1 and false gives 2.
     */
    override fun getCallback(projectId: String, taskId: String, name: String, isOffice: Boolean, subscriber: DisposableSubscriber<UploadCallbackBean>) {
        service.getOptionsCallback(projectId, relationId = taskId, fileName = name, fileType = if (isOffice) 1 else 2, uploadSourceType = 3)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Loads the list of FileBean for taskId, which HttpBodyFun extracts as the ArrayList the
     * subscriber expects.
     */
    override fun refreshOptions(taskId: String, subscriber: DisposableSubscriber<ArrayList<FileBean>>) {
        service.getOptions(taskId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Reads the TaskPermission for projectId directly; unlike getTaskDetail, the result does not
     * go through PermissionTransformer.
     */
    override fun getTaskPermission(projectId: String, subscriber: DisposableSubscriber<TaskPermission>) {
        service.getTaskPermission(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

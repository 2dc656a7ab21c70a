/*
 * Sends the task detail screen's network requests through one lazily created project service and
 * hands each result to a subscriber supplied by the caller. Most methods build the same chain:
 * issue the request, apply retryWhen with RetryFilterFun, unwrap the HTTP body with HttpBodyFun,
 * optionally unwrap again with ApiRequestWrapFun or EmptyApiResponseWrapFun, apply
 * SchedulersTransformer, then subscribe. Several edit methods share the editTask endpoint and
 * differ only in the map keys they send. Updating a check item can chain up to three requests in a
 * fixed order, and each later request starts only after the previous one returns code 0.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.LikeCommentResult
import com.sysator.cicada.cooperate.entity.ProjectStageTaskInfo
import com.sysator.cicada.cooperate.entity.TaskCheckItem
import com.sysator.cicada.cooperate.entity.TaskShareInfo
import com.sysator.cicada.cooperate.entity.TaskUser
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer

import io.reactivex.Flowable

import java.util.ArrayList
import java.util.HashMap

import kotlin.Pair

class ProjectTaskDetailModule : ProjectTaskDetailContract.Module {
    /**
     * Created on first access and then reused by every call in this module, so all requests go
     * through the same service instance.
     */
    private val coopProjectService by lazy { NetRequestFactory.createCooperateProjectService() }
    override fun loadTaskDetail(
        taskId: String,
        projectId: String?,
        subscriber: DisposableSubscriberAdapter<ProjectStageTaskInfo>
    ) {
        // retryWhen comes directly after the request, so any resubscription it triggers sends the
        // request again before the body is unwrapped.
        coopProjectService.loadTaskDetail(taskId, projectId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())//解包
            .map {
                // Fills in a missing checkHeader from checkUser.userId, so later code can read
                // checkHeader alone. For example, checkHeader "" with userId "u1" becomes "u1",
                // while checkHeader "" with a null userId stays "". The items are changed in
                // place.
                it.taskCheckList?.forEach { t ->
                    if (t.checkHeader.isNullOrBlank() && t.checkUser != null) {
                        if (t.checkUser?.userId != null) {
                            t.checkHeader = t.checkUser?.userId

                        }
                    }
                }
                // Returns the same task info object, now holding the patched check items, to the
                // rest of the chain.
                it
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun setTaskComplete(
        taskId: String,
        projectId: String,
        taskStatus: Int?,
        subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>
    ) {
        // taskStatus is passed through unchanged and may be null.
        coopProjectService.setTaskComplete(taskId, projectId, taskStatus)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun editTaskName(
        projectId: String?,
        taskId: String,
        taskName: String,
        subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>
    ) {
        // editTask receives only the fields being changed; projectId is put in the map even when
        // it is null.
        coopProjectService.editTask(HashMap<String, Any?>().apply {
            this["projectId"] = projectId
            this["taskId"] = taskId
            this["taskName"] = taskName
        })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun editTaskLevel(
        projectId: String?,
        taskId: String,
        level: Int,
        subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>
    ) {
        coopProjectService.editTask(HashMap<String, Any?>().apply {
            this["projectId"] = projectId
            this["taskId"] = taskId
            this["taskLevel"] = level
        })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun updateTaskExectors(
        projectId: String?,
        taskId: String,
        executors: ArrayList<TaskUser>,
        subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>
    ) {
        coopProjectService.editTaskExecutor(HashMap<String, Any?>().apply {
            this["projectId"] = projectId
            this["taskId"] = taskId
            // Only user ids are sent, and a null userId becomes "", so the list always has one
            // entry per executor.
            this["taskExecutors"] = executors.map { it.userId ?: "" }
        })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun updateChargePerson(
        projectId: String?,
        taskId: String,
        chargePersonId: String,
        subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>
    ) {
        coopProjectService.updateChargePerson(HashMap<String, Any?>().apply {
            this["projectId"] = projectId
            this["taskId"] = taskId
            // The new charge person's id is sent under the taskHeader key.
            this["taskHeader"] = chargePersonId
        })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun updateTaskTime(
        projectId: String?,
        taskId: String,
        startDate: String?,
        startTime: String?,
        endDate: String?,
        endTime: String?,
        subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>
    ) {
        // All four time fields are always sent together, and null values stay in the map as nulls.
        coopProjectService.editTask(HashMap<String, Any?>().apply {
            this["projectId"] = projectId
            this["taskId"] = taskId
            this["startDate"] = startDate
            this["startTime"] = startTime
            this["endDate"] = endDate
            this["endTime"] = endTime
        })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun updateTaskDesc(
        projectId: String?,
        taskId: String,
        desc: String,
        subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>
    ) {
        // The description is sent as given, with no trimming or empty check.
        coopProjectService.editTask(HashMap<String, Any?>().apply {
            this["projectId"] = projectId
            this["taskId"] = taskId
            this["taskDesc"] = desc
        })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun updateCheckItem(
        checkItem: TaskCheckItem,
        subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>
    ) {
        //执行从有责人/限时变更为无责人的“清空数据”操作
        if (checkItem.checkHeader.isNullOrBlank() && !checkItem.checkId.isNullOrBlank()) {
            // This branch runs when the item has an id but no header. It clears the executor, then
            // the time, then sends the update, strictly in that order. The !! cannot hit null here
            // because the condition above already checked checkId.
            coopProjectService.clearCheckItemExecutor(checkItem.checkId!!, checkItem.projectId)
                .map(HttpBodyFun())
                .flatMap {
                    // Only code 0 lets the chain go on. Any other code becomes an
                    // HttpResultException that carries the server's code and message, skips the
                    // remaining requests and reaches the subscriber as an error.
                    if (it.code == 0) {
                        coopProjectService.clearCheckItemTime(
                            checkItem.checkId!!,
                            checkItem.projectId,
                            0
                        )
                            .map(HttpBodyFun())
                            .flatMap {
                                if (it.code == 0) {
                                    // This final response is still raw. The HttpBodyFun after
                                    // retryWhen unwraps only this one, because the earlier
                                    // responses were unwrapped inside the chain.
                                    coopProjectService.updateCheckItem(checkItem)
                                } else {
                                    Flowable.error(
                                        HttpResultException(
                                            it.code,
                                            it.message
                                        )
                                    )
                                }
                            }
                    } else {
                        Flowable.error(HttpResultException(it.code, it.message))
                    }
                }
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
            // Without this return, the next check would also match, since checkId is non-blank,
            // and would send a second clear and update.
            return
        }

        // At this point an item with a non-blank checkId also has a non-blank checkHeader, so only
        // its time is cleared before the update.
        if (!checkItem.checkId.isNullOrBlank()) {
            coopProjectService.clearCheckItemTime(checkItem.checkId!!, checkItem.projectId, 0)
                .map(HttpBodyFun())
                .flatMap {
                    if (it.code == 0) {
                        coopProjectService.updateCheckItem(checkItem)
                    } else {
                        // A non-zero code stops the chain before updateCheckItem is sent.
                        Flowable.error(HttpResultException(it.code, it.message))
                    }
                }
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
        } else {
            // An item with a blank or null checkId goes straight to the update, with no clearing
            // requests.
            coopProjectService.updateCheckItem(checkItem)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
        }
    }

    /**
     * The ids are passed through even when null; checkedStatus is sent exactly as the caller gives
     * it.
     */
    override fun reverseCheckItemStatus(
        checkId: String?,
        projectId: String?,
        checkedStatus: Int,
        subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>
    ) {
        coopProjectService.reverseCheckItemStatus(checkId, projectId, checkedStatus)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun likeComment(
        commentId: String?,
        projectId: String?,
        subscriber: DisposableSubscriberAdapter<LikeCommentResult>
    ) {
        // ApiRequestWrapFun unwraps the response one step further, so the subscriber receives a
        // LikeCommentResult and not an ApiResponse.
        coopProjectService.likeComment(commentId, projectId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun sendComment(
        comment: String,
        projectId: String,
        files: ArrayList<String>,
        taskId: String,
        ats: ArrayList<Pair<String, Any>>,
        subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>
    ) {
        // Each at-user pair is sent as a map with first as id and second as name. For example,
        // Pair("u1", "name1") becomes {"name": "name1", "id": "u1"}. An empty ats list sends an
        // empty atUser list.
        coopProjectService.sendComment(HashMap<String, Any?>().apply {
            this["comment"] = comment
            this["fileIds"] = files
            this["projectId"] = projectId
            this["taskId"] = taskId
            this["atUser"] = ats.map {
                HashMap<String, Any?>().apply {
                    this["name"] = it.second
                    this["id"] = it.first
                }
            }
        })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun clearTaskTime(
        taskId: String,
        projectId: String,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // EmptyApiResponseWrapFun is used where the caller needs only success or failure, with no
        // payload.
        coopProjectService.clearTaskTime(taskId, projectId, 0)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun deleteCheckItem(
        checkId: String?,
        projectId: String?,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // Both ids may be null and are passed to the service unchanged.
        coopProjectService.deleteCheckItem(checkId, projectId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun deleteTask(
        taskId: String,
        projectId: String?,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // Deletion uses the same empty-response handling as the other delete calls in this module.
        coopProjectService.deleteTask(taskId, projectId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun removeFileLink(
        bizId: String?,
        taskId: String,
        projectId: String?,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // The caller's bizId is sent under the taskFileId key.
        coopProjectService.removeFileLink(HashMap<String, Any?>().apply {
            this["projectId"] = projectId
            this["taskFileId"] = bizId
            this["taskId"] = taskId
        })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun linkTaskFile(
        taskId: String,
        projectId: String?,
        fileIds: ArrayList<String>?,
        subscriberAdapter: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        coopProjectService.linkTaskFile(HashMap<String, Any?>().apply {
            this["projectId"] = projectId
            // fileIds may be null and is put in the map as is.
            this["fileIds"] = fileIds
            this["taskId"] = taskId
        })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriberAdapter)
    }


    override fun deleteComment(
        commentId: String?,
        projectId: String?,
        subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // The subscriber receives an EmptyApiResponse, so a successful deletion carries no data
        // back.
        coopProjectService.deleteComment(commentId, projectId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun fetchTaskShareLink(
        projectId: String?,
        taskId: String,
        subscriber: DisposableSubscriberAdapter<TaskShareInfo>
    ) {
        // Every call sends the same fixed share settings; only projectId and taskId change from
        // call to call.
        coopProjectService.fetchTaskShareUrl(HashMap<String, Any?>().apply {
            this["endTimeType"] = 7
            this["projectId"] = projectId
            this["shareCheck"] = 1
            this["shareComment"] = 1
            this["shareFile"] = 1
            this["sharePassword"] = 1
            this["taskId"] = taskId
        })
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun loadUserAccess(
        projectId: String?,
        apply: DisposableSubscriberAdapter<ArrayList<String>>
    ) {
        // When projectId is null, no request is sent and the subscriber is never called, so the
        // caller gets no callback at all.
        projectId?.let {
            coopProjectService.fetchUserProjectAccess(it)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(apply)
        }
    }
}

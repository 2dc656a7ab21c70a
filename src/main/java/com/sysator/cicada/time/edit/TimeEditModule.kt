/*
 * Sends a time entry to one of three TimeService endpoints, or loads one entry by id. Each request
 * is an RxJava chain that retries through RetryFilterFun, maps the response and passes through
 * SchedulersTransformer before it reaches the caller's subscriber. addTime picks a single branch
 * from its flags and builds the request map from the bean, while getTimeDetail unwraps the
 * response into a TimeDetailsBean. Both methods share the one timeService made for each module
 * instance.
 */
package com.sysator.cicada.time.edit

import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.time.TimeService
import com.sysator.cicada.time.details.TimeDetailsBean

import io.reactivex.subscribers.DisposableSubscriber

class TimeEditModule : TimeEditContract.Module {
    /**
     * 此方法用于保存时间,内部会根据入参判断走那个接口
     *
     * fromSave:用于判断是否是保存的动作
     * isEditTime:用于判断是否是编辑时间的动作
     * fromTask: 用于判断是否来自任务
     */
    override fun addTime(timeDetails: TimeDetailsBean, fromTask: Boolean, fromSave: Boolean, isEditTime: Boolean, subscriber: DisposableSubscriber<Boolean>) {
        // Flags are checked in the order fromSave, isEditTime, fromTask, so when fromSave and
        // isEditTime are both true the save endpoint wins and the edit flag is ignored. Every
        // branch replaces dots in the begin and end times with dashes, so a time written as
        // yyyy.MM.dd is sent as yyyy-MM-dd, and every branch sends an empty description in place
        // of null.
        if (fromSave) {
            timeService.saveTime(hashMapOf("work_hour" to timeDetails.workHour,
                    "client_type" to 3,
                    "begin_time" to timeDetails.beginTime.replace(".", "-"),
                    "end_time" to timeDetails.endTime.replace(".", "-"),
                    "description" to (timeDetails.description ?: ""),
                    "project_id" to timeDetails.projectId,
                    "stage_id" to timeDetails.stageId,
                    "task_id" to timeDetails.taskId,
                    "client_type" to "3",
                    "category_id" to timeDetails.categoryId))
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        } else if (isEditTime) {
            // Only this branch sends timing_id, taken from the bean, alongside the same fields the
            // other branches send.
            timeService.editTime(hashMapOf("work_hour" to timeDetails.workHour,
                    "begin_time" to timeDetails.beginTime.replace(".", "-"),
                    "end_time" to timeDetails.endTime.replace(".", "-"),
                    "description" to (timeDetails.description ?: ""),
                    "project_id" to timeDetails.projectId,
                    "stage_id" to timeDetails.stageId,
                    "task_id" to timeDetails.taskId,
                    "timing_id" to timeDetails.timingId,
                    "category_id" to timeDetails.categoryId))
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        } else if (fromTask) {
            // This branch and the final else both call addTimeByHandle with the same set of keys,
            // and since a HashMap has no order, the maps they build from the same bean are equal.
            timeService.addTimeByHandle(hashMapOf("work_hour" to timeDetails.workHour,
                    "description" to (timeDetails.description ?: ""),
                    "begin_time" to timeDetails.beginTime.replace(".", "-"),
                    "end_time" to timeDetails.endTime.replace(".", "-"),
                    "project_id" to timeDetails.projectId,
                    "stage_id" to timeDetails.stageId,
                    "category_id" to timeDetails.categoryId,
                    "task_id" to timeDetails.taskId))
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        } else {
            timeService.addTimeByHandle(hashMapOf("work_hour" to timeDetails.workHour,
                    "begin_time" to timeDetails.beginTime.replace(".", "-"),
                    "end_time" to timeDetails.endTime.replace(".", "-"),
                    "description" to (timeDetails.description ?: ""),
                    "project_id" to timeDetails.projectId,
                    "stage_id" to timeDetails.stageId,
                    "task_id" to timeDetails.taskId,
                    "category_id" to timeDetails.categoryId))
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        }
    }

    override fun getTimeDetail(timeId: String, subscriber: DisposableSubscriber<TimeDetailsBean>) {
        // Unlike addTime, the response here goes through HttpBodyFun and then ApiRequestWrapFun,
        // so the subscriber receives a TimeDetailsBean rather than a Boolean.
        timeService.getDetailTime(timeId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * This property is created when the module is constructed; it sits below the methods but is
     * initialised before any of them can run.
     */
    private val timeService = ServiceFactory.create(TimeService::class.java)
}

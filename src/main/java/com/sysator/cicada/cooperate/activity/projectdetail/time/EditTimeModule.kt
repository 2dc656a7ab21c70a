/*
 * Sends the time-entry screen's network requests: fetching timer categories, creating a work-time
 * record either from the bean itself or as a manual save built from a field map, and editing an
 * existing record. Every request runs through the same RxJava chain of retryWhen with
 * RetryFilterFun, a HttpBodyFun map, a wrap map and SchedulersTransformer. Only then does it reach
 * the caller's subscriber, so results and errors arrive through that subscriber alone.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EditTimeBean
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.tools.finance.single.SingleItemBean

class EditTimeModule : EditTimeContract.Module {

    /**
     * Created on first use and then shared by all three requests of this module.
     */
    private val coopProjectService by lazy { NetRequestFactory.createCooperateProjectService() }

    override fun loadTimerCategory(subscriber: DisposableSubscriberAdapter<ArrayList<SingleItemBean>>) {
        // Disabled categories are dropped, and the filtered List is copied into an ArrayList
        // because the subscriber is typed on ArrayList; five categories with two disabled reach
        // the subscriber as three.
        coopProjectService.loadProjectTimerCategories().retryWhen(RetryFilterFun()).map(HttpBodyFun()).map(ApiRequestWrapFun())
                .map { categories -> ArrayList(categories.filter { !it.isDisable }) }.compose(SchedulersTransformer()).subscribe(subscriber)
    }

    override fun addWorkTimer(editTime: EditTimeBean, saveManual: Boolean, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        if (!saveManual) {
            // Without manual save the whole bean is posted as it is; with it, only the selected
            // fields below are sent as a map.
            coopProjectService.addWorkTimer(editTime).retryWhen(RetryFilterFun()).map(HttpBodyFun()).map(EmptyApiResponseWrapFun()).compose(SchedulersTransformer())
                    .subscribe(subscriber)
        } else {
            // project, stage and task ids are only sent when they are set
            coopProjectService.saveTimeManual(hashMapOf<String, Any?>("work_hour" to editTime.workHour, "begin_time" to editTime.beginTime,
                    "end_time" to editTime.endTime, "description" to editTime.workContent, "category_id" to editTime.categoryId,
                    "client_type" to 3).also { map ->
                if (!editTime.projectId.isNullOrBlank()) map["project_id"] = editTime.projectId!!
                if (!editTime.stageId.isNullOrBlank()) map["stage_id"] = editTime.stageId!!
                if (!editTime.taskId.isNullOrBlank()) map["task_id"] = editTime.taskId!!
            }).retryWhen(RetryFilterFun()).map(HttpBodyFun()).map(EmptyApiResponseWrapFun()).compose(SchedulersTransformer()).subscribe(subscriber)
        }
    }

    override fun editTime(editTime: EditTimeBean, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        coopProjectService.editTime(editTime).retryWhen(RetryFilterFun()).map(HttpBodyFun()).map(EmptyApiResponseWrapFun()).compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

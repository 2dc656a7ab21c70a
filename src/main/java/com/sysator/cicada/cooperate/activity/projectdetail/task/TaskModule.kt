/*
 * Turns each contract operation into a request on the cooperate project service and subscribes the
 * caller's subscriber to it. Every request uses the same chain: a retry step wrapped directly
 * around the service call, then HttpBodyFun mapping, then any extra mapping, then
 * SchedulersTransformer. The final subscribe call is what starts the request. The service is
 * created lazily on first use and shared by all calls on one instance.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.task

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectStageBean
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer

class TaskModule : TaskContact.Module {
    private val coopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    /**
     * The extra ApiRequestWrapFun step means the subscriber receives the stage list itself rather
     * than a response object. Because of that, the presenter checks no response code for this
     * call.
     */
    override fun loadProjectStage(projectId: String, subscriber: DisposableSubscriberAdapter<ArrayList<ProjectStageBean>>) {
        coopProjectService.loadProjectStage(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun<ArrayList<ProjectStageBean>>())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun deleteTaskStage(projectId: String, stageId: String, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>) {
        // stageId is passed before projectId here, the reverse of this method's own parameter
        // order.
        coopProjectService.deleteTaskStage(stageId, projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun editStageName(projectId: String, stageId: String, projectStageName: String, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>) {
        // Fields go into a map keyed by fixed strings, so spelling a key differently would send a
        // different field.
        coopProjectService.editTaskStage(hashMapOf(Pair("projectId", projectId), Pair("stageId", stageId), Pair("stageName", projectStageName)))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun addTaskStage(projectId: String, projectStageName: String, subscriber: DisposableSubscriberAdapter<ApiResponse<String>>) {
        coopProjectService.addTaskStage(hashMapOf(Pair("projectId", projectId), Pair("stageName", projectStageName)))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun addTask(projectId: String, stageID: String, taskName: String, subscriber: DisposableSubscriberAdapter<ApiResponse<String>>) {
        coopProjectService.addTask(hashMapOf(Pair("projectId", projectId), Pair("stageId", stageID), Pair("taskName", taskName)))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun setTaskComplete(taskId: String, projectId: String, taskStatus: Int?, subscriber: DisposableSubscriberAdapter<ApiResponse<Any>>) {
        coopProjectService.setTaskComplete(taskId, projectId, taskStatus)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun importTemplate(templateId: String?, projectId: String, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>) {
        // A local copy is needed because a Kotlin parameter cannot be reassigned.
        var id = templateId
        // "-1" is sent as no template
        if (templateId == "-1") {
            id = null
        }
        // When templateId was "-1", the map carries a null value under "templateId". containChecks
        // and containFiles are always sent as 1. EmptyApiResponseWrapFun turns the body into the
        // EmptyApiResponse that the subscriber expects.
        coopProjectService.importStageTemplate(hashMapOf(Pair("containChecks", 1), Pair("containFiles", 1), Pair("projectId", projectId), Pair("templateId", id)))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

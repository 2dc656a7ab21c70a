/*
 * Turns a task draft into a request map and sends it through the cooperate adapter service,
 * delivering the mapped reply to the caller's subscriber.
 */
package com.sysator.cicada.task.create

import com.sysator.cicada.bean.TaskDetailBean
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import io.reactivex.subscribers.DisposableSubscriber

class CreateTaskModule : CreateTaskContract.Module {

    override fun addNewTask(projectId: String, stageId: String, detailBean: TaskDetailBean, subscriber: DisposableSubscriber<String>) {
        // Assignees and followers are sent as lists of member ids rather than whole members, and
        // an empty list is still sent as a key.
        val params: HashMap<String, Any> = object : HashMap<String, Any>() {
            init {
                put("project_id", projectId)
                put("stage_id", stageId)
                put("title", detailBean.name)
                put("description", detailBean.description)
                put("end_date", detailBean.getFormatTime())
                put("focuses", detailBean.focus.map { it.id })
                put("assignee", detailBean.assigned.map { it.id })
            }
        }
        // retryWhen sits before map, so retries re-run the request itself, and errors thrown by
        // HttpBodyFun are not retried.
        NetRequestFactory.createCooperateAdapterService().addTaskAdapted(params)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

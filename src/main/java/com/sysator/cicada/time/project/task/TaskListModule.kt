/*
 * Fetches the tasks of one stage through ProjectService and hands the result to the given
 * subscriber.
 */
package com.sysator.cicada.time.project.task

import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.bean.ListTaskBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

class TaskListModule : TaskListContract.Module {

    /**
     * Created once for each module instance through ServiceFactory.
     */
    private val service: ProjectService = ServiceFactory.create(ProjectService::class.java)


    override fun getAllTask(projectId:String,stageId: String, subscriber: DisposableSubscriber<ListTaskBean>) {
        // Only stageId and the fixed "-1" go to the service. projectId is used only by
        // PermissionTransformer, which is composed after the body mapping and before
        // SchedulersTransformer.
        service.getAllTask(stageId, "-1")
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
                .compose(PermissionTransformer(projectId))
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

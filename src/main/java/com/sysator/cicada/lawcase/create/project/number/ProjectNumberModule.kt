/*
 * Fetches the project-number list from ProjectService and delivers it to the subscriber the caller
 * supplies.
 */
package com.sysator.cicada.lawcase.create.project.number

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.create.ProjectNumberBean
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

class ProjectNumberModule : ProjectNumberContract.Module {
    /**
     * The service proxy is built once per module instance and reused for each request.
     */
    private val service : ProjectService = ServiceFactory.create(ProjectService::class.java)

    override fun requestProjectNumberList(subscriber: DisposableSubscriber<ArrayList<ProjectNumberBean>>) {
        val observable = service.responseProjectNumberList()
        // retryWhen sits before map, so only errors from the raw call are retried, not those
        // raised while HttpBodyFun unwraps the body. subscribe starts the request.
        observable.retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

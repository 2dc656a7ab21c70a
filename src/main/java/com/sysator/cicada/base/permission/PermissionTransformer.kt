/*
 * Turns a Flowable into one that first fetches the project's permissions, caches them in
 * Permissions as code to (write, read) pairs, and only then subscribes upstream; if the fetch
 * fails, the error passes on and upstream is never subscribed.
 */
package com.sysator.cicada.base.permission

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.reactivestreams.Publisher

class PermissionTransformer<T>(private val projectId : String) : FlowableTransformer<T,T> {
    private val service = ServiceFactory.create(ProjectService::class.java)
    override fun apply(upstream: Flowable<T>): Publisher<T> {
        return service.getProjectDetailPermission(projectId)
            .map(HttpBodyFun())
            .flatMap {
                Permissions.put(projectId,ProjectPermission(it.map { per->per.code to Pair(per.write,per.read) }.toMap()))
                upstream }
    }
}

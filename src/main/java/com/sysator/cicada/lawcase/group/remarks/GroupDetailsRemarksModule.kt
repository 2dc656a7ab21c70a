/*
 * Fetches a label's remark details by id through ProjectService.getGroupRemark. It retries failed
 * requests with RetryFilterFun, unwraps the response body into a GroupBean with HttpBodyFun, and
 * applies SchedulersTransformer before delivering the result to the caller's subscriber.
 */
package com.sysator.cicada.lawcase.group.remarks

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.service.ProjectService
import io.reactivex.subscribers.DisposableSubscriber

class GroupDetailsRemarksModule : IGroupDetailsRemarksModule {

    /**
     * The service is created on first use and then shared for the lifetime of this module.
     */
    private val service: ProjectService by lazy { ServiceFactory.create(ProjectService::class.java) }

    override fun onProjectInfo(projectId: String, subscriber: DisposableSubscriber<GroupBean>) {
        service.getGroupRemark(projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun<GroupBean>())
                .compose(SchedulersTransformer<GroupBean>())
                .subscribe(subscriber)
    }
}

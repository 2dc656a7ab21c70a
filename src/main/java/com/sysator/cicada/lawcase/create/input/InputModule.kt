/*
 * Fetches the case-type list for one business type from ProjectService and sends it to a
 * subscriber supplied by the caller.
 */
package com.sysator.cicada.lawcase.create.input

import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

class InputModule : InputContract.Module {
    private val service = ServiceFactory.create(ProjectService::class.java)

    override fun loadCaseType(
        businessType: String,
        subscriber: DisposableSubscriber<ProjectCreateListBean>
    ) {
        // The request goes through RetryFilterFun for retries, then HttpBodyFun maps the response,
        // then SchedulersTransformer applies threading; the subscriber passed in receives the
        // result or the error.
        service.loadCaseType(businessType)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer<ProjectCreateListBean>())
            .subscribe(subscriber)
    }

}

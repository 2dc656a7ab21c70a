/*
 * Fetches the case registration table through ProjectService for one project. The response passes
 * through the same RetryFilterFun retry, HttpBodyFun map and SchedulersTransformer chain as the
 * group requests.
 */
package com.sysator.cicada.lawcase.information

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.NobodyConverterFactory
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 案情登记表的Module
 */

class ProjectInformationModule : ProjectInformationContract.Module {

    private val service = ServiceFactory.create(ProjectService::class.java)

    override fun getCaseRegistrationTable(projectId: String, subscriber: DisposableSubscriber<NobodyConverterFactory.NoBodyEntity>) {
        // The id is sent under the map key "ProjectID".
        service.getCaseRegistrationTable(hashMapOf("ProjectID" to projectId))
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

}

/*
 * Sends the two case-information requests of the project detail screen through the cooperate
 * project service and hands each reply to a subscriber supplied by the caller. Both methods build
 * the same chain. retryWhen with RetryFilterFun resubscribes the raw call, and HttpBodyFun then
 * maps the response. A wrapping function maps it to the result type, and SchedulersTransformer is
 * composed in last. No state is kept between calls.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.caseinfov2

import com.google.gson.JsonArray
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.CaseInfoTableResponse
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer

class ProjectInformationModule : ProjectInformationContract.Module {
    override fun getCaseRegistrationTable(
        projectId: String,
        subscriber: DisposableSubscriberAdapter<CaseInfoTableResponse>
    ) {
        val call =
            NetRequestFactory.createCooperateProjectService().loadCaseInfomationTable(projectId)
        call.retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun importInformationTemplate(
        content: JsonArray,
        projectId: String,
        templateName: String,
        apply: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        val call =
            NetRequestFactory.createCooperateProjectService().importInformationTemplate(hashMapOf<String, Any>().apply {
                put("content", content)
                put("projectId", projectId)
                put("templateName", templateName)
            })
        call.retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(EmptyApiResponseWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(apply)
    }

}

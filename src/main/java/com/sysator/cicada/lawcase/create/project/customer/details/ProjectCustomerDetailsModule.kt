/*
 * Fetches an organization's details through ToolsService and streams the result to a subscriber
 * the caller supplies.
 */
package com.sysator.cicada.lawcase.create.project.customer.details

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean

import io.reactivex.subscribers.DisposableSubscriber

class ProjectCustomerDetailsModule : ProjectCustomerDetailsContract.Module {

    /**
     * Created once per module instance by ServiceFactory and reused for every request.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun responstOrganizationDetail(id: String, subscriber: DisposableSubscriber<OrganizationDetailBean>) {
        // The request is retried under RetryFilterFun before HttpBodyFun maps the response, then
        // SchedulersTransformer is composed in; results and errors reach the caller only through
        // the given subscriber, which also controls disposal.
        service.requestOrganizationDetail(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

/*
 * Runs the two organization lookups through ToolsService. Both build the same chain: retryWhen
 * with RetryFilterFun, map with HttpBodyFun, then SchedulersTransformer. Each result is delivered
 * to the subscriber the caller passes in, and the module keeps no result itself.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean
import com.sysator.cicada.tools.customer.search_organization_info.ResponseOrganizationKeyBean

class OrganizationModule : OrganizationBaseInfoContract.Module {

    /**
     * The service is created on the first lookup and reused by both methods afterward.
     */
    private val toolsService: ToolsService by lazy {
        ServiceFactory.create(ToolsService::class.java)
    }

    /**
     * Page size and page index arrive as strings; the presenter passes its LIMIT_SIZE and
     * pageIndex converted with toString.
     */
    override fun searchOrganizationKeyName(key: String, size: String, index: String, disposableSubscriberAdapter: DisposableSubscriberAdapter<ResponseOrganizationKeyBean>) {
        toolsService.searchOrganizationKeyName(key, size, index)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(disposableSubscriberAdapter)
    }

    /**
     * Looks up one organization's record by the exact name taken from the chosen list item.
     */
    override fun loadOrganizationInfo(name: String, disposableSubscriberAdapter: DisposableSubscriberAdapter<OrganizationSearchBean>) {
        toolsService.searchOrganizationInfo(name)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(disposableSubscriberAdapter)
    }
}

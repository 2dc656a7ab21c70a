/*
 * Performs the network calls behind organization search through ToolsService. Each request is
 * retried under RetryFilterFun, has its body unwrapped by HttpBodyFun and gets its threading from
 * SchedulersTransformer. The result is then pushed to the caller's subscriber.
 */
package com.sysator.cicada.tools.customer.search_organization_info

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class OrganizationSearchModule:OrganizationSearchContract.Module {

    /**
     * One service instance is created per module through ServiceFactory.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)


    /**
     * Page size is fixed at "20", and page is sent as text exactly as the presenter passes it, so
     * a fresh search asks for page "0".
     */
    override fun loadOrganizationKey(keyword: String, page: Int, subscribe: DisposableSubscriber<ResponseOrganizationKeyBean>) {
        service
                .searchOrganizationKeyName(keyword,"20",page.toString())
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscribe)
    }

    /**
     * Same pipeline as loadOrganizationKey, but unpaged and yielding a single
     * OrganizationSearchBean.
     */
    override fun loadOrganizationInfo(keyword: String, subscribe: DisposableSubscriber<OrganizationSearchBean>) {
        service.searchOrganizationInfo(keyword)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscribe)

    }

}

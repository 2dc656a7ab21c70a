/*
 * Wraps the ToolsService and ProjectService requests behind the edit-customer screen. Each method
 * builds one request, runs it through the same chain (retryWhen with RetryFilterFun, a mapping
 * step, then SchedulersTransformer) and hands the result to the caller's subscriber, so nothing is
 * returned directly and errors also reach that subscriber. The customer detail load is the only
 * call that chains a second request: it asks ProjectService for the type of the customer's project
 * scope and stores it on the bean before the subscriber sees it.
 */
package com.sysator.cicada.tools.customer.edit

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.QueryProjectTypeBean
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.CreateCustomerBean
import com.sysator.cicada.tools.customer.CustomerDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.Data
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.subscribers.DisposableSubscriber

class EditCustomerModule : EditCustomerContract.Module {
    /**
     * Both service proxies are created once per module and shared by every call; projectService is
     * used only by the detail load.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)
    private val projectService = ServiceFactory.create(ProjectService::class.java)
    override fun loadOrganizationInfo(
            keyword: String,
            subscribe: DisposableSubscriberAdapter<OrganizationSearchBean>
    ) {
        // Nothing is sent until subscribe at the end of the chain, and the caller keeps the
        // subscriber, so it can dispose of the request.
        service.searchOrganizationInfo(keyword)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscribe)
    }

    override fun uploadOrganizationInfo(
            oSB: OrganizationSearchBean,
            subscriber: DisposableSubscriberAdapter<Data>
    ) {
        // Values may be null when bean fields are null; the cast changes only the static type, so
        // those null entries stay in the map sent to requestEditEnterpriseInfo.
        service.requestEditEnterpriseInfo(hashMapOf<String, Any?>(
                "id" to oSB.id,
                "customer_id" to oSB.customer_id,
                "enterprise_name" to oSB.name,
                "address" to oSB.address,
                "oper_name" to oSB.oper_name,
                "credit_no" to oSB.credit_no,
                "regist_capi" to oSB.regist_capi,
                "scope" to oSB.scope,
                "regist_mobile" to oSB.regist_mobile
        ) as HashMap<String, Any>)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>) {
        service.loadCaseType()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestCreateCustomer(customerBean: CreateCustomerBean, subscriber: DisposableSubscriber<Boolean>) {
        // HttpCodeBooleanFun maps the response to the Boolean the subscriber expects, rather than
        // extracting a body the way HttpBodyFun does.
        service.requestEditCustomer(customerBean)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun responstCustomerDetails(id: String, subscriber: DisposableSubscriber<CustomerDetailBean>) {
        // retryWhen sits before HttpBodyFun here, so a retry repeats only the customer request,
        // not the mapping.
        service.requestCustomer(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .flatMap { customerDetailBean ->

                    val projectScope = customerDetailBean.projectScope
                    // Only a non-empty scope triggers the lookup, for example projectScope "A"
                    // sends QueryProjectTypeBean.create("A"), while null or "" falls through to
                    // Flowable.just.
                    if (projectScope != null && projectScope.isNotEmpty()) {
                        // Fills in the scope type; the details are emitted once the lookup has finished
                        return@flatMap projectService.queryType(QueryProjectTypeBean.create(projectScope))
                                .map(HttpBodyFun())
                                .map(ApiRequestWrapFun())
                                .retryWhen(RetryFilterFun())
                                .map { list ->
                                    if (list.isNotEmpty()) customerDetailBean.projectScopeType = list[0].type
                                    // The same bean is returned either way; an empty result list
                                    // leaves projectScopeType as the server sent it, and if the
                                    // lookup fails, onErrorReturnItem still emits the bean instead
                                    // of failing the whole detail load.
                                    customerDetailBean
                                }
                                .onErrorReturnItem(customerDetailBean)
                    }
                    // Without a lookup the bean is emitted at once.
                    Flowable.just(customerDetailBean)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

/*
 * Carries out the network side of customer creation against one ToolsService instance, which is
 * created when the module is built. Every method builds an RxJava chain from one service call:
 * RetryFilterFun decides whether to resubscribe after an error, HttpBodyFun maps the response,
 * SchedulersTransformer is applied, and the caller's subscriber receives the result. Only
 * checkContactExist and uploadOrganizationInfo assemble a request map from their inputs.
 */
package com.sysator.cicada.tools.customer.create

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CheckCustomerExistResponse
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.CreateCustomerBean
import com.sysator.cicada.tools.customer.search_organization_info.Data
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 描述：新建客户
 */
class CreateCustomerModule : CreateCustomerContract.Module {

    /**工具的服务端*/
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun loadOrganizationInfo(keyword: String, subscribe: DisposableSubscriberAdapter<OrganizationSearchBean>) {
        // retryWhen sits before map here, so a retry resubscribes only to the service call, and an
        // error thrown by HttpBodyFun goes straight to the subscriber.
        service.searchOrganizationInfo(keyword)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscribe)
    }

    override fun checkContactExist(name: String,
                                   contactInfos: ArrayList<ContactsInfoBean>,
                                   subscriber: DisposableSubscriber<CheckCustomerExistResponse>) {

        // Null phones become empty strings so the list keeps one entry per contact; for example,
        // two contacts with phones "p1" and null give ["p1", ""].
        val phone = contactInfos.map { it.contactPhone ?: "" }

        val map = hashMapOf<String, Any>()
        map["customer_name"] = name

        // With no contacts, the contact_infos key is left out rather than sent as an empty list.
        if (contactInfos.isNotEmpty()) {
            // Each phone becomes its own single-key map, so ["p1", ""] is sent as
            // [{contact_phone=p1}, {contact_phone=}].
            map["contact_infos"] = phone.map {
                hashMapOf("contact_phone" to it)
            }
        }

        map["source"] = 1

        // Unlike the other methods, map comes before retryWhen here, so an error raised while
        // HttpBodyFun maps the response also passes through RetryFilterFun and may cause the
        // request to be sent again.
        service.checkContactExist(map)
                .map(HttpBodyFun())
                .retryWhen(RetryFilterFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }

    override fun uploadOrganizationInfo(oSB: OrganizationSearchBean, subscriber: DisposableSubscriberAdapter<Data>) {
        // Null bean fields stay in the map as null values, because the cast to HashMap<String,
        // Any> changes only the static type; generic types are erased at runtime.
        service.requestAddEnterpriseInfo(
                hashMapOf<String, Any?>(
                        "customer_id" to oSB.customer_id,
                        "enterprise_name" to oSB.name,
                        "address" to oSB.address,
                        "oper_name" to oSB.oper_name,
                        "credit_no" to oSB.credit_no,
                        "regist_capi" to oSB.regist_capi,
                        "scope" to oSB.scope,
                        "regist_mobile" to oSB.regist_mobile
                ) as HashMap<String, Any>
        )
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

    /**
     * The bean is handed to the service unchanged.
     */
    override fun requestCreateCustomer(customerBean: CreateCustomerBean, subscriber: DisposableSubscriber<CustomerId>) {
        service.requestCreateCustomer(customerBean)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

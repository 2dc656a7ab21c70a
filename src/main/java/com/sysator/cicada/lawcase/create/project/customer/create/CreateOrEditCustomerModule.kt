/*
 * Builds the Rx requests for the customer screen on a ToolsService obtained from ServiceFactory.
 * Each call runs the service response through RetryFilterFun for retries, HttpBodyFun as a mapping
 * step and SchedulersTransformer. It then subscribes the caller's subscriber.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CheckCustomerExistResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

import io.reactivex.subscribers.DisposableSubscriber

class CreateOrEditCustomerModule : CreateOrEditCustomerContract.Module {

    /**
     * One service instance is created per module and shared by all three requests.
     */
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun loadOrganizationInfo(
        keyword: String,
        subscribe: DisposableSubscriberAdapter<OrganizationSearchBean>
    ) {
        // Here retryWhen comes before map, so only errors from the service call itself pass
        // through RetryFilterFun.
        service.searchOrganizationInfo(keyword).retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscribe)
    }

    override fun responstOrganizationDetail(
        id: String,
        subscriber: DisposableSubscriber<OrganizationDetailBean>
    ) {
        service.requestOrganizationDetail(id).retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun checkContactExist(
        name: String,
        contactInfos: ArrayList<ContactsInfoBean>,
        subscriber: DisposableSubscriber<CheckCustomerExistResponse>
    ) {

        // Phones are gathered first, and a contact with a null contactPhone adds an empty string,
        // so the list keeps one entry per contact.
        val phones = ArrayList<String>()
        for (bean in contactInfos) {
            phones.add(bean.contactPhone ?: "")
        }

        // In this request map runs before retryWhen, so an error raised while mapping also reaches
        // RetryFilterFun.
        service.checkContactExist(HashMap<String, Any>().apply {
            put("customer_name", name)
            // With an empty contact list the contact_infos key is left out entirely. Example:
            // contacts with phones a and null give contact_infos = [{contact_phone: a},
            // {contact_phone: ""}].
            if (contactInfos.isNotEmpty()) {
                put("contact_infos", ArrayList<Any>().apply {
                    for (phone in phones) {
                        add(HashMap<String, String>().apply {
                            put("contact_phone", phone)
                        })
                    }
                })
            }
        }).map(HttpBodyFun())
            .retryWhen(RetryFilterFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}

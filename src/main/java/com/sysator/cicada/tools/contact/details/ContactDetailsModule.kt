/*
 * Fetches or deletes one contact by id through ToolsService, with each request run as a reactive
 * stream delivered to the caller's subscriber.
 */
package com.sysator.cicada.tools.contact.details

import com.sysator.cicada.bean.ContactBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class ContactDetailsModule : ContactDetailsContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun getContactDetails(id: String, subscriber: DisposableSubscriber<ContactBean>) {
        // retryWhen sits before map, so a retry re-runs the service call. A failure inside
        // HttpBodyFun is not retried and goes to the subscriber's onError.
        service.getContactDetails(id).retryWhen(RetryFilterFun()).map(HttpBodyFun())
                .compose(SchedulersTransformer()).subscribe(subscriber)
    }

    override fun deleteContact(id: String, subscriber: DisposableSubscriber<Boolean>) {
        service.deleteContact(id).retryWhen(RetryFilterFun()).map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer()).subscribe(subscriber)
    }
}

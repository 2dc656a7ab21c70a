/*
 * Turns contact add, edit and delete requests into ToolsService calls, and runs each call through
 * the same chain. That chain retries through RetryFilterFun, maps the HTTP result to a Boolean
 * with HttpCodeBooleanFun, applies SchedulersTransformer, and then delivers the result to the
 * caller's subscriber. The module holds no state except the service, so the caller owns the
 * subscriber and its disposal.
 */
package com.sysator.cicada.tools.customer.contacts.createoredit

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService
import com.sysator.cicada.tools.customer.ContactsInfoBean
import io.reactivex.subscribers.DisposableSubscriber

class CreateOrEditContactsModule : CreateOrEditContactsContract.Module {
    /**
     * One service instance is built for each module and shared by all three requests.
     */
    private val service: ToolsService = ServiceFactory.create(ToolsService::class.java)
    override fun requestAddContract(contactsInfoBean: ContactsInfoBean, subscriber: DisposableSubscriber<Boolean>) {
        // Add sends customer_id to attach the new contact to its customer and sends no contact id.
        // The cast to HashMap<String, Any> changes only the static type, so null fields still go
        // into the map.
        service.requestAddContact(hashMapOf<String, Any?>(
                Pair("customer_id", contactsInfoBean.customerId),
                Pair("contact_name", contactsInfoBean.contactName),
                Pair("contact_phone", contactsInfoBean.contactPhone),
                Pair("position", contactsInfoBean.position),
                Pair("other_info", contactsInfoBean.otherInfo),
                Pair("identification_number", contactsInfoBean.identificationNumber),
                Pair("email", contactsInfoBean.email),
                Pair("address", contactsInfoBean.address),
                Pair("mail_address", contactsInfoBean.mailAddress)) as HashMap<String, Any>
        ).retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestEditContract(contactsInfoBean: ContactsInfoBean, subscriber: DisposableSubscriber<Boolean>) {
        // Edit sends the contact's own id under "id" in place of customer_id; the other eight keys
        // match the add request.
        service.requestEditContact(hashMapOf<String, Any?>(
                Pair("id", contactsInfoBean.contactId),
                Pair("contact_name", contactsInfoBean.contactName),
                Pair("contact_phone", contactsInfoBean.contactPhone),
                Pair("position", contactsInfoBean.position),
                Pair("other_info", contactsInfoBean.otherInfo),
                Pair("identification_number", contactsInfoBean.identificationNumber),
                Pair("email", contactsInfoBean.email),
                Pair("address", contactsInfoBean.address),
                Pair("mail_address", contactsInfoBean.mailAddress)) as HashMap<String, Any>)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun requestDeleteContract(contactId: String, subscriber: DisposableSubscriber<Boolean>) {
        // Delete passes only the id string to the service and reuses the same retry, mapping and
        // scheduling steps.
        service.requestDeleteContact(contactId).retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

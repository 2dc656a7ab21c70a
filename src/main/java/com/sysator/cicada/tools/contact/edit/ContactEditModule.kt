/*
 * Sends contact additions and edits, the organisation check and the upload info request through
 * ToolsService as reactive streams that end in the caller's subscriber. Add and edit build the
 * same seven-key request map from the ContactBean, and edit also passes the contact id as a
 * separate argument. Add maps the body to an AddContactResultBean, while edit maps the response to
 * a Boolean.
 */
package com.sysator.cicada.tools.contact.edit

import com.sysator.cicada.bean.AddContactResultBean
import com.sysator.cicada.bean.CallbackBean
import com.sysator.cicada.bean.ContactBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONObject

class ContactEditModule : ContactEditContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun addContact(contactBean: ContactBean, subscriber: DisposableSubscriber<AddContactResultBean>) {
        // The map keys are the request field names, so renaming a key changes what is sent. Values
        // are typed Any?, so null fields are placed in the map as they are.
        service.addContact(hashMapOf<String, Any?>(
                "name" to contactBean.name,
                "phone" to contactBean.phone,
                "sparephone" to contactBean.sparePhone,
                "address" to contactBean.address,
                "birthday" to contactBean.birthday,
                "usergroup" to contactBean.group,
                "tag" to contactBean.tags
        ) as HashMap<String, Any>)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun editContact(contactBean: ContactBean, subscriber: DisposableSubscriber<Boolean>) {
        service.editContact(contactBean.id, hashMapOf<String, Any?>(
                "name" to contactBean.name,
                "phone" to contactBean.phone,
                "sparephone" to contactBean.sparePhone,
                "address" to contactBean.address,
                "birthday" to contactBean.birthday,
                "usergroup" to contactBean.group,
                "tag" to contactBean.tags
        ) as HashMap<String, Any>)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun hasOrg(subscriber: DisposableSubscriber<Boolean>) {
        // Unlike the other calls, this one has no retryWhen stage, so any failure goes straight to
        // the subscriber. The body's json text is parsed and has_org is read from it. If that key
        // is missing or is not a boolean, getBoolean throws and the subscriber's onError receives
        // the error.
        service.hasOrg()
                .map(HttpBodyFun())
                .map { JSONObject(it.json).getBoolean("has_org") }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getUploadImgInfo(id: String, subscriber: DisposableSubscriber<CallbackBean>) {
        service.getUploadImgInfo(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

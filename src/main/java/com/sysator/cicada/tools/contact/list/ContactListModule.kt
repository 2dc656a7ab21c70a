/*
 * Requests contacts from ToolsService and unwraps the HTTP body. It then decodes that body in one
 * of two JSON shapes, depending on whether a search term was given. The flat list is delivered on
 * the schedulers set by SchedulersTransformer.
 */
package com.sysator.cicada.tools.contact.list

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sysator.cicada.bean.ContactBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONObject

class ContactListModule : ContactListContract.Module {
    private val gson = GsonBuilder().create()
    private val service = ServiceFactory.create(ToolsService::class.java)
    override fun getContactList(search: String, subscriber: DisposableSubscriber<List<ContactBean>>) {
        service.getContactList(search)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    if (search.isEmpty()) {
                        // grouped by index key: tag each contact with its key and flatten
                        val contacts = JSONObject(it.json).getString("contacts")
                        // For example, {"A":[a1,a2],"B":[b1]} under contacts becomes a1, a2, b1
                        // with index A, A, B. HashMap gives no fixed order between keys.
                        val data: HashMap<String, ArrayList<ContactBean>> = gson.fromJson(contacts, object : TypeToken<HashMap<String, ArrayList<ContactBean>>>() {}.type)
                        data.flatMap { (key, value) ->
                            value.map { bean -> bean.also { bean.index = key } }
                        }.toMutableList()
                    } else {
                        // Search results arrive as a bare array, so no index is assigned here.
                        gson.fromJson(it.json, object : TypeToken<ArrayList<ContactBean>>() {}.type)
                    }
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

/*
 * Fetches labels from ToolsService and decodes the response body's json string as a list of
 * strings with Gson. The list is then delivered on the schedulers set by SchedulersTransformer.
 */
package com.sysator.cicada.tools.contact.label

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class LabelModule : LabelContact.Module {
    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun getLabels(subscriber: DisposableSubscriber<MutableList<String>>) {
        service.getLabel()
                .retryWhen(RetryFilterFun())
                .map {
                    val gson = GsonBuilder().create()
                    // The TypeToken keeps the generic MutableList<String> type, so a body like
                    // ["a","b"] decodes to a two-item list.
                    gson.fromJson<MutableList<String>>(it.body().json, object : TypeToken<MutableList<String>>() {}.type)
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

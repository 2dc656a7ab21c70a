/*
 * Requests a regulation's details by id from ToolsService, unwraps the response and delivers its
 * info to the caller's subscriber on the schedulers set by SchedulersTransformer.
 */
package com.sysator.cicada.tools.bigdata.legal.content

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class ContentModule : ContentContract.Module {

    private val service = ServiceFactory.create(ToolsService::class.java)

    override fun getContent(id: String, subscriber: DisposableSubscriber<ContentResponse>) {
        service.getLegalContent(hashMapOf("law_id" to id)).retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    val data = it.info
                    // A missing info or any nonzero code becomes an HttpResultException, so the
                    // subscriber gets onError instead of onNext; on success, the response's
                    // isNotify flag is copied onto the data.
                    if (data != null && it.code == 0) {
                        data.isNotify = it.isNotify
                    } else {
                        throw HttpResultException(it.code, it.message)
                    }
                    data
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

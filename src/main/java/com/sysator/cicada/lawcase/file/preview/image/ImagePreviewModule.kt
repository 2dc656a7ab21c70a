/*
 * Sends a delete request for one file of a project. The request is retried through RetryFilterFun,
 * and HttpCodeBooleanFun turns the HTTP result into a Boolean. SchedulersTransformer then sets the
 * threads, and the result goes to the caller's subscriber, which also owns disposal.
 */
package com.sysator.cicada.lawcase.file.preview.image

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

import java.util.HashMap

class ImagePreviewModule : ImagePreviewContract.Module {

    private val service = ServiceFactory.create(ProjectService::class.java)

    override fun delete(projectId: String, fileId: String, subscriber: DisposableSubscriber<Boolean>) {
        // The body has three keys: an empty folders list, a files array holding only fileId, and
        // is_real set to false.
        service.deleteFile(HashMap<String, Any>(3).apply {
            put("folders", arrayListOf<String>())
            put("files", arrayOf(fileId))
            put("is_real", false)
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}

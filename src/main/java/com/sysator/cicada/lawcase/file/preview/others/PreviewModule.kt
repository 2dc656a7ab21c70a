/*
 * Fetches preview addresses for a file id through ProjectService. It has one method for ordinary
 * previews and one for office online previews. Each request goes through the same chain of
 * RetryFilterFun retries, the HttpBodyFun mapping and SchedulersTransformer before its result
 * reaches the caller's subscriber.
 */
package com.sysator.cicada.lawcase.file.preview.others

import com.sysator.cicada.bean.OfficeUrl
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

class PreviewModule : FilePreviewContract.Module {

    /**
     * The service is created once for each module instance and shared by both requests.
     */
    private val service: ProjectService = ServiceFactory.create(ProjectService::class.java)

    override fun getPreviewUrl(fileId: String, subscriber: DisposableSubscriber<OfficeUrl>) {
        service.getPreviewUrl(fileId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }

    override fun getOfficePreview(fileId: String, subscriber: DisposableSubscriber<OfficeUrl>) {
        service.getOfficePreviewUrl(fileId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }


}

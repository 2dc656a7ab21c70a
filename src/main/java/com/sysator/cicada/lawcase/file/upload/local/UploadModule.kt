/*
 * Requests server-side upload parameters through ProjectService, for both ordinary and OCR
 * uploads. Each request goes through the same chain of retry filter, body mapping and scheduler
 * transformer, then delivers its result to the subscriber passed in by the caller, which keeps and
 * disposes it.
 */
package com.sysator.cicada.lawcase.file.upload.local

import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.tools.ocr.upload.upload.OCRUploadCallback

import io.reactivex.subscribers.DisposableSubscriber

class UploadModule : UploadContract.Module {

    private val service = ServiceFactory.create(ProjectService::class.java)

    override fun getOCRCallback(path: String, projectId: String, name: String, fileName: String, fileType: String, subscriber: DisposableSubscriber<OCRUploadCallback>) {
        // The anonymous HashMap subclass fills the query map in its init block. The extension is
        // always .zip, whatever fileName ends with.
        service.getUploadOCRParams(path, object : HashMap<String, Any>() {
            init {
                put("proj_id", projectId)
                put("name", name)
                put("file_name", fileName)
                put("type", fileType)
                put("extension", ".zip")
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getCallback(projectId: String, targetFolderId: String, fileName: String, fileType: Int, override: Boolean, relationId: String, uploadSourceType: Int, subscriber: DisposableSubscriber<UploadCallbackBean>) {
        // The request uses named arguments, which keeps the two ids and the two Int codes from
        // being swapped by position.
        service.getUploadOtherParams(projectId, folderId = targetFolderId, fileName = fileName, fileType = fileType, override = override, relationId = relationId, source = uploadSourceType)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}

/*
 * Serves the upload history screen by reading OCR upload records from the local UploadSQLite store
 * and asking the server for an OCR task's status. Both methods deliver their results through the
 * caller's DisposableSubscriber, after SchedulersTransformer.
 */
package com.sysator.cicada.tools.ocr.upload.history

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONObject

class UploadListModule : UploadListContract.Module {

    private val uploadSQLite = UploadSQLite.getInstance()

    private val service = ServiceFactory.create(ProjectService::class.java)

    override fun loadUploadList(userId: String,subscriber: DisposableSubscriber<List<FileBean>>) {
        // Flowable.just evaluates loadAll right away on the calling thread, so the database query
        // runs before the transformer applies; only delivery is rescheduled.
        Flowable.just(uploadSQLite.loadAll(userId))
            .compose(SchedulersTransformer<List<FileBean>>())
            .subscribe(subscriber)
    }

    override fun deleteFile(taskId: String): Boolean {
        // The taskId is matched against the object_key column; the result is true when at least
        // one row was removed.
        return uploadSQLite.deletOcr(taskId)
    }

    override fun checkOCRStatus(ocrId: String,subscriber: DisposableSubscriber<Int>) {
        service.checkOCRStatus(ocrId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map {
                // A response body without an integer "status" field throws JSONException, which
                // reaches the subscriber's onError.
                JSONObject(it.json).getInt("status")
            }
            .compose(SchedulersTransformer<Int>())
            .subscribe(subscriber)
    }


}

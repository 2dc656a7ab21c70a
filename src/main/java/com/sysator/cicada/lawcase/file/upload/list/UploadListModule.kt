/*
 * Upload records are read from and deleted in the UploadSQLite store. A user's list is loaded off
 * the calling thread through RxJava and handed to the caller's subscriber.
 */
package com.sysator.cicada.lawcase.file.upload.list

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.http.SchedulersTransformer

import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

class UploadListModule : UploadListContract.Module {
    /**
     * getInstance builds a new UploadSQLite on every call, so each module holds its own database
     * handle.
     */
    private val uploadSQLite: UploadSQLite = UploadSQLite.getInstance()

    override fun loadUploadList(userId: String, subscriber: DisposableSubscriber<List<FileBean>>) {
        // Flowable.fromCallable defers loadAll until subscription, which runs on the io scheduler;
        // the transformer schedules the delivery.
        Flowable.fromCallable { uploadSQLite.loadAll(userId) }
                .subscribeOn(Schedulers.io())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Deletion runs synchronously on the calling thread, unlike the load.
     */
    override fun deleteFile(objectKey: String) {
        uploadSQLite.delete(objectKey)
    }
}

package com.sysator.cicada.lawcase.file.upload.list

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.http.SchedulersTransformer

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

class UploadListModule : UploadListContract.Module {
    /**
     * getInstance builds a new instance on every call, so this module holds its own database
     * handle.
     */
    private val uploadSQLite: UploadSQLite = UploadSQLite.getInstance()

    override fun loadUploadList(userId: String, subscriber: DisposableSubscriber<List<FileBean>>) {
        // Flowable.just runs loadAll right here, on the calling thread; the transformer schedules
        // only the delivery.
        Flowable.just(uploadSQLite.loadAll(userId))
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun deleteFile(objectKey: String) {
        uploadSQLite.delete(objectKey)
    }
}

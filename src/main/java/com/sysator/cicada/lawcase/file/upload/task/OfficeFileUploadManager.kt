/*
 * Stops office-file uploads by disposing their DisposableSubscriber, looked up by the FileBean's
 * id, or disposes every subscriber when cancel gets null. Disposed subscribers are not removed
 * from the map.
 */
package com.sysator.cicada.lawcase.file.upload.task

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.upload.local.UploadModule

import io.reactivex.subscribers.DisposableSubscriber

import java.util.concurrent.ConcurrentHashMap

class OfficeFileUploadManager {

    private val module = UploadModule()

    private val queue: ConcurrentHashMap<String, DisposableSubscriber<*>> = ConcurrentHashMap()

    fun cancel(fileBean: FileBean?) {
        if (fileBean != null) {
            val subscriber = queue[fileBean.id]
            subscriber?.dispose()
        } else {
            for (subscriber in queue.values) {
                subscriber?.dispose()
            }
        }
    }

}

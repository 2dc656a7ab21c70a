/*
 * Mirrors upload-service status changes into a shared file list and a view. Each callback stores
 * the status on the FileBean, then adds, replaces or removes that bean in files and notifies the
 * view. uploadCount is passed in and shared with the caller. Finished, failed and cancelled jobs
 * decrement it, and the callback that brings it to zero also calls onAllFileUpload.
 */
package com.sysator.cicada.cooperate.activity.create

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class StaticStatusHandler(
    val view: UploadFileView,
    val files: ArrayList<FileBean>,
    val uploadCount: AtomicInteger
) : OptionsUploadService.StatusHandler() {

    override fun onStatusChanged(jobInfo: FileBean, status: Int) {
        jobInfo.uploadInfo.state = status
        when (status) {
            // started
            OptionsUploadService.STATUS_IDLE -> {
                // Only this status adds an entry. Later statuses find it through indexOf, which
                // relies on FileBean equality.
                files.add(jobInfo)
                view.onFileUploadStart(jobInfo)
            }
            // in progress
            OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                // Replacing the found entry keeps the list pointing at the latest bean; a job not
                // in the list still reaches the view.
                val oldIndex = files.indexOf(jobInfo)
                if (oldIndex >= 0) {
                    files[oldIndex] = jobInfo
                }
                view.onFileUploadProgressChange(jobInfo)
            }
            // finished
            OptionsUploadService.STATUS_ERROR, OptionsUploadService.STATUS_SUCCESS -> {
                // With a count of 2, the first finished job leaves 1 and the second leaves 0. That
                // second job fires onAllFileUpload after its own success or fail callback.
                uploadCount.decrementAndGet()

                val oldIndex = files.indexOf(jobInfo)
                if (oldIndex >= 0) {
                    files[oldIndex] = jobInfo
                }
                if (status == OptionsUploadService.STATUS_SUCCESS) {
                    view.onFileUploadSuccess(jobInfo)
                } else {
                    view.onFileUploadFail(jobInfo)
                }

                if (uploadCount.get() == 0) {
                    view.onAllFileUpload()
                }
            }
            // cancelled
            OptionsUploadService.STATUS_CANCELED -> {
                // A cancelled job is dropped from the list instead of being kept with its final
                // state.
                files.remove(jobInfo)
                view.onUploadCancled(jobInfo)
                uploadCount.decrementAndGet()
                if (uploadCount.get() == 0) {
                    view.onAllFileUpload()
                }
            }
        }
    }
}

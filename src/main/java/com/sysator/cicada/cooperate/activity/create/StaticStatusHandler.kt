package com.sysator.cicada.cooperate.activity.create

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * uploadCount holds the number of unfinished uploads. onAllFileUpload fires when finishing or
 * cancelling brings it to zero.
 */
class StaticStatusHandler(
    val view: UploadFileView,
    val files: ArrayList<FileBean>,
    val uploadCount: AtomicInteger
) : OptionsUploadService.StatusHandler() {

    override fun onStatusChanged(jobInfo: FileBean, status: Int) {
        jobInfo.uploadInfo.state = status
        when (status) {
            // started
            0 -> {
                // Only status 0 adds an entry. Later statuses find it through indexOf, which
                // relies on FileBean equality.
                files.add(jobInfo)
                view.onFileUploadStart(jobInfo)
            }
            // in progress
            1, 2 -> {
                val oldIndex = files.indexOf(jobInfo)
                if (oldIndex >= 0) {
                    files[oldIndex] = jobInfo
                }
                view.onFileUploadProgressChange(jobInfo)
            }
            // finished: 4 is success, 3 is failure
            3, 4 -> {
                // Finished uploads, successful or failed, each lower the count once.
                uploadCount.decrementAndGet()

                val oldIndex = files.indexOf(jobInfo)
                if (oldIndex >= 0) {
                    files[oldIndex] = jobInfo
                }
                if (status == 4) {
                    view.onFileUploadSuccess(jobInfo)
                } else {
                    view.onFileUploadFail(jobInfo)
                }

                if (uploadCount.get() == 0) {
                    view.onAllFileUpload()
                }
            }
            // cancelled
            5 -> {
                // A cancelled job is removed from the list and also lowers the count.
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

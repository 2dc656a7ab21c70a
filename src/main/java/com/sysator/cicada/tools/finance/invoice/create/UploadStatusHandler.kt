/*
 * Mirrors changes in upload job status into the adapter's invoice file list and refreshes the
 * matching child rows under group 1. An idle job is appended; running, paused, failed and finished
 * jobs replace their entry in place; a canceled job is removed.
 */
package com.sysator.cicada.tools.finance.invoice.create

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService

class UploadStatusHandler(private val connection: UploadServiceConnection) :
    OptionsUploadService.StatusHandler() {

    override fun onStatusChanged(jobInfo: FileBean, status: Int) {
        // The state is written before the branch is chosen, so the stored bean always carries the
        // new status.
        jobInfo.uploadInfo.state = status
        when (status) {
            // a new job is appended to the file list
            OptionsUploadService.STATUS_IDLE -> {
                connection.adapter.invoiceBean.files.add(jobInfo)
                // The new row is the last child, at size minus one; for example, it is index 2
                // after a third file is added.
                connection.adapter.insertChild(1,
                    connection.adapter.invoiceBean.files.size - 1)
            }

            OptionsUploadService.STATUS_RUNNING,
            OptionsUploadService.STATUS_PAUSE
            -> {
                // indexOf relies on FileBean equality; a job that is not in the list is ignored
                // rather than added.
                val index = connection.adapter.invoiceBean.files.indexOf(jobInfo)
                if (index >= 0) {
                    connection.adapter.invoiceBean.files[index] = jobInfo
                    connection.adapter.changeChild(1, index)
                }
            }
            OptionsUploadService.STATUS_ERROR,
            OptionsUploadService.STATUS_SUCCESS
            -> {
                val index = connection.adapter.invoiceBean.files.indexOf(jobInfo)
                if (index >= 0) {
                    connection.adapter.invoiceBean.files[index] = jobInfo
                    connection.adapter.changeChild(1, index)
                }
            }
            // the job leaves the file list
            OptionsUploadService.STATUS_CANCELED -> {
                connection.adapter.invoiceBean.files.remove(jobInfo)
                // All children of group 1 are refreshed, because removing a file shifts the
                // indices of the files after it.
                connection.adapter.changeChildren(1)
            }
        }
    }

}

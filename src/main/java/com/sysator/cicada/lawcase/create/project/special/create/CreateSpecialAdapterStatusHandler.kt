/*
 * Mirrors upload status changes from the upload service into the adapter's file list and refreshes
 * group 10 of the adapter. The new state is written to the bean first. Idle jobs are appended as
 * new rows. Running, paused, failed and finished jobs replace their matching entry and refresh
 * that row. Cancelled jobs are removed and the whole group is redrawn.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService

class CreateSpecialAdapterStatusHandler(private val connection: CreateSpecialAdapterConnection): OptionsUploadService.StatusHandler() {
    override fun onStatusChanged(jobInfo: FileBean, status: Int) {
        jobInfo.uploadInfo.state = status
        when (status) {
            OptionsUploadService.STATUS_IDLE -> {
                // Appends the file; the index passed is size - 1 after the add, so a
                // fourth file gives 3.
                connection.adapter.projectInfo.files.add(jobInfo)
                connection.adapter.insertChild(10, connection.adapter.projectInfo.files.size - 1)
            }
            OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                val position = connection.adapter.projectInfo.files.indexOf(jobInfo)
                // The match depends on how FileBean defines equality; a job that is not in the
                // list is ignored rather than added.
                if (position >= 0) {
                    connection.adapter.projectInfo.files[position] = jobInfo
                    connection.adapter.changeChild(10, position)
                }
            }
            OptionsUploadService.STATUS_ERROR, OptionsUploadService.STATUS_SUCCESS -> {
                val position = connection.adapter.projectInfo.files.indexOf(jobInfo)
                if (position >= 0) {
                    connection.adapter.projectInfo.files[position] = jobInfo
                    connection.adapter.changeChild(10, position)
                }
            }
            OptionsUploadService.STATUS_CANCELED -> {
                connection.adapter.projectInfo.files.remove(jobInfo)
                // The whole group is refreshed because remove does not report which position was
                // dropped.
                connection.adapter.changeChildren(10)
            }
        }
    }
}

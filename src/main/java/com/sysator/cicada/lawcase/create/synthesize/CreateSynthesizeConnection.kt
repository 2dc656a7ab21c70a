/*
 * Links the upload service to the creation list. On connection it stores the binder on the adapter
 * and registers a status handler. That handler mirrors each upload state change into the adapter's
 * project file list and refreshes the affected child rows. On disconnection it walks the same list
 * and, through the stored binder, cancels each file whose state is below the error status, so it
 * relies on an earlier connection having set the binder.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService

/**
 * 上传服务连接，将文件上传状态同步到列表
 */
class CreateSynthesizeConnection internal constructor(private val adapter: CreateSynthesizeAdapter) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        adapter.binder = service as OptionsUploadService.OptionsBinder
        adapter.binder.setStatusHandler(object : OptionsUploadService.StatusHandler() {
            override fun onStatusChanged(jobInfo: FileBean, status: Int) {
                jobInfo.uploadInfo.state = status
                // The file group sits under header 10 in the non-lawsuit layout and under header
                // 11 otherwise, and every change below is reported against that header.
                val headIndex = if (adapter.isNotLawsuit()) {
                    10
                } else {
                    11
                }
                when (status) {
                    OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                        // indexOf compares with equals. A file that is not in the list gives -1,
                        // which becomes null and is skipped, so no row is refreshed.
                        val index = adapter.projectInfo.files.indexOf(jobInfo).takeIf { it >= 0 }
                        if (index != null) {
                            adapter.projectInfo.files[index] = jobInfo
                            adapter.changeChild(headIndex, index)
                        }
                    }
                    OptionsUploadService.STATUS_CANCELED -> {
                        // Removing a file shifts the indices after it, so the whole group is
                        // refreshed instead of one child. Removing a file that is absent changes
                        // nothing.
                        adapter.projectInfo.files.remove(jobInfo)
                        adapter.changeChildren(headIndex)
                    }
                    OptionsUploadService.STATUS_ERROR, OptionsUploadService.STATUS_SUCCESS -> {
                        val index = adapter.projectInfo.files.indexOf(jobInfo).takeIf { it >= 0 }
                        if (index != null) {
                            adapter.projectInfo.files[index] = jobInfo

                            adapter.changeChild(headIndex, index)
                        }
                    }
                    OptionsUploadService.STATUS_IDLE -> {
                        adapter.projectInfo.files.add(jobInfo)
                        // This appends, so the new child is the last index. With 3 files
                        // before the add, it is inserted at 3.
                        adapter.insertChild(headIndex, adapter.projectInfo.files.size - 1)
                    }
                }
            }
        })
    }

    override fun onServiceDisconnected(name: ComponentName) {
        for (bean in adapter.projectInfo.files) {
            // Cancels every unfinished file.
            if (bean.uploadInfo.state < OptionsUploadService.STATUS_ERROR) {
                adapter.binder.cancel(bean)
            }
        }
    }

}

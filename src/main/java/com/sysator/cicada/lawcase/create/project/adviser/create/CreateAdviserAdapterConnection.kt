/*
 * Binds the adapter to OptionsUploadService so that upload job events keep
 * adapter.projectInfo.files and the adapter's rows in step. On connection the binder is stored on
 * the adapter and a status handler is installed. On disconnection, unfinished jobs are cancelled
 * through that same stored binder, so onServiceConnected must have run first.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService

class CreateAdviserAdapterConnection(private val adapter: CreateAdviserAdapter) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        adapter.binder = service as OptionsUploadService.OptionsBinder
        adapter.binder.setStatusHandler(object : OptionsUploadService.StatusHandler() {
            // The new status is written onto the job before dispatch, so the stored FileBean
            // carries the latest state even in branches that do not find it in the list.
            override fun onStatusChanged(jobInfo: FileBean, status: Int) {
                jobInfo.uploadInfo.state = status
                when (status) {
                    OptionsUploadService.STATUS_CANCELED -> { // 删除
                        // The job is removed by equality, and the refresh of group 10 runs even
                        // when nothing was removed.
                        adapter.projectInfo.files.remove(jobInfo)
                        adapter.changeChildren(10)
                    }
                    OptionsUploadService.STATUS_ERROR, OptionsUploadService.STATUS_SUCCESS -> { // 更新
                        // indexOf depends on FileBean equality. If the job is not in the list
                        // (index -1), the list is left as it is and no row is refreshed.
                        val index = adapter.projectInfo.files.indexOf(jobInfo)
                        if (index >= 0) {
                            adapter.projectInfo.files[index] = jobInfo
                            adapter.changeChild(10, index)
                        }
                    }
                    OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> { // 更新
                        val index = adapter.projectInfo.files.indexOf(jobInfo)
                        if (index >= 0) {
                            adapter.projectInfo.files[index] = jobInfo
                            adapter.changeChild(10, index)
                        }
                    }
                    OptionsUploadService.STATUS_IDLE -> { // 添加
                        // The job is added before insertChild, so size - 1 is the new row. For
                        // example, with 3 files, the job lands at index 3.
                        adapter.projectInfo.files.add(jobInfo)
                        adapter.insertChild(10, adapter.projectInfo.files.size - 1)
                    }
                }
            }
        })
    }

    override fun onServiceDisconnected(name: ComponentName) {
        adapter.projectInfo.files.forEach {
            // Only files whose recorded state is numerically below STATUS_ERROR are cancelled, so
            // this depends on the order of the status constants.
            if (it.uploadInfo.state < OptionsUploadService.STATUS_ERROR) {
                adapter.binder.cancel(it)
            }
        }
    }

}

/*
 * Binds the litigation adapter to OptionsUploadService. Once connected, it keeps the binder on the
 * adapter and installs a status handler that mirrors each upload's state into projectInfo.files
 * and refreshes child group 11. On disconnect it cancels unfinished uploads through that same
 * binder, so onServiceConnected must have run first.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService

class CreateLitigationAdapterConnection(private val adapter: CreateLitigationAdapter) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // The cast assumes the service hands back an OptionsBinder, and the disconnect step reuses
        // this stored binder.
        adapter.binder = service as OptionsUploadService.OptionsBinder
        adapter.binder.setStatusHandler(object : OptionsUploadService.StatusHandler() {
            override fun onStatusChanged(jobInfo: FileBean, status: Int) {
                jobInfo.uploadInfo.state = status
                when (status) {
                    OptionsUploadService.STATUS_IDLE -> {
                        adapter.projectInfo.files.add(jobInfo)
                        // A new job is appended, so its child index is the last one in the list.
                        adapter.insertChild(11, adapter.projectInfo.files.size - 1)
                    }
                    OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                        //更新view
                        val index = adapter.projectInfo.files.indexOf(jobInfo)
                        // indexOf matches by equals, so a status for a file no longer in the list
                        // gives -1 and is ignored.
                        if (index >= 0) {
                            adapter.projectInfo.files[index] = jobInfo
                            adapter.changeChild(11, index)
                        }
                    }
                    OptionsUploadService.STATUS_ERROR, OptionsUploadService.STATUS_SUCCESS -> {
                        //更新view
                        val index = adapter.projectInfo.files.indexOf(jobInfo)
                        if (index >= 0) {
                            adapter.projectInfo.files[index] = jobInfo
                            adapter.changeChild(11, index)
                        }
                    }
                    OptionsUploadService.STATUS_CANCELED -> {
                        adapter.projectInfo.files.remove(jobInfo)
                        // Removal shifts later positions, so the whole group is refreshed rather
                        // than a single child.
                        adapter.changeChildren(11)
                    }
                }
            }
        })
    }

    override fun onServiceDisconnected(name: ComponentName) {
        //解绑的时候需要将未完成的请求取消掉
        adapter.projectInfo.files.forEach {
            // Unfinished files are cancelled; the rest are left alone.
            if (it.uploadInfo.state < OptionsUploadService.STATUS_ERROR) {
                adapter.binder.cancel(it)
            }
        }
    }

}

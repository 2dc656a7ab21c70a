package com.sysator.cicada.tools.finance.pay.create

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService

class PayEditConnection(private val adapter: PayEditAdapter) : ServiceConnection {

    override fun onServiceDisconnected(name: ComponentName) {
        // On disconnect, every unfinished file is cancelled through the stored binder.
        adapter.payBean.files.filter {
            it.uploadInfo.state < OptionsUploadService.STATUS_ERROR
        }.forEach { adapter.binder.cancel(it) }
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // onServiceDisconnected reads adapter.binder, so this assignment must happen first.
        adapter.binder = service as OptionsUploadService.OptionsBinder
        adapter.binder.setStatusHandler(object : OptionsUploadService.StatusHandler() {
            override fun onStatusChanged(jobInfo: FileBean, status: Int) {
                // The status is written onto the incoming object before it is stored, so a
                // replaced entry carries the new state.
                jobInfo.uploadInfo.state = status
                when (status) {
                        OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE, OptionsUploadService.STATUS_ERROR, OptionsUploadService.STATUS_SUCCESS -> {
                        // A file not in the list gives index -1 and is ignored, so an update for a
                        // file never added changes nothing.
                        val index = adapter.payBean.files.indexOf(jobInfo)
                        val currentItemIndex = if (index >= 0) index else null
                        if (currentItemIndex != null) {
                            adapter.payBean.files[currentItemIndex] = jobInfo
                            adapter.changeChild(3, currentItemIndex)
                        }
                    }

                    OptionsUploadService.STATUS_IDLE -> {
                        // The file is appended, so its row is the new last child of group 3, at
                        // index size minus one.
                        adapter.payBean.files.add(jobInfo)
                        adapter.insertChild(3, adapter.payBean.files.size-1)
                    }

                    OptionsUploadService.STATUS_CANCELED -> {
                        // Removing a file shifts the later indices, so all of group 3's children
                        // are refreshed rather than a single row.
                        adapter.payBean.files.remove(jobInfo)
                        adapter.changeChildren(3)
                    }
                }
            }
        })
    }
}

/*
 * Connects a ContractEditAdapter to the upload service and mirrors each upload job's progress into
 * the contract's attachment list. On connect it stores the binder on the adapter and registers a
 * status handler. Each status update writes the new state into the job, then adds, replaces or
 * removes it in attachments and refreshes group 1 of the adapter. On disconnect it cancels jobs
 * that had not finished.
 */
package com.sysator.cicada.tools.finance.contract.create

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService

class ContractEditAdapterConnection(private val adapter: ContractEditAdapter) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // Throws ClassCastException if the service returns any other binder type.
        adapter.binder = service as OptionsUploadService.OptionsBinder
        adapter.binder.setStatusHandler(object : OptionsUploadService.StatusHandler() {
            override fun onStatusChanged(jobInfo: FileBean, status: Int) {
                // Set before the list is touched, so the disconnect check reads the latest state.
                jobInfo.uploadInfo.state = status
                when (status) {
                    OptionsUploadService.STATUS_IDLE -> {
                        adapter.contractBean.attachments.add(jobInfo)
                        // The new job is appended, so its child position is the last index.
                        adapter.insertChild(1, adapter.contractBean.attachments.size - 1)
                    }
                    OptionsUploadService.STATUS_RUNNING, OptionsUploadService.STATUS_PAUSE -> {
                        val index = adapter.contractBean.attachments.indexOf(jobInfo)
                        if (index >= 0) {
                            adapter.contractBean.attachments[index] = jobInfo
                            adapter.changeChild(1, index)
                        }
                    }
                    OptionsUploadService.STATUS_CANCELED -> {
                        adapter.contractBean.attachments.remove(jobInfo)
                        // Removing shifts positions, so the whole group is refreshed rather than
                        // one child.
                        adapter.changeChildren(1)
                    }
                    OptionsUploadService.STATUS_ERROR, OptionsUploadService.STATUS_SUCCESS -> {
                        val index = adapter.contractBean.attachments.indexOf(jobInfo)
                        if (index >= 0) {
                            adapter.contractBean.attachments[index] = jobInfo
                            adapter.changeChild(1, index)
                        }
                    }
                }
            }

        })
    }

    override fun onServiceDisconnected(name: ComponentName) {
        adapter.contractBean.attachments.forEach {
            // Only unfinished jobs are cancelled; the rest are left as they are.
            if (it.uploadInfo.state < OptionsUploadService.STATUS_ERROR) {
                adapter.binder.cancel(it)
            }
        }
    }
}

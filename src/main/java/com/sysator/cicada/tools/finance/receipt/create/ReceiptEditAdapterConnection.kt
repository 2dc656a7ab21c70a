/*
 * Links the receipt edit adapter to the upload service. On connect it stores the binder and
 * installs a status handler. The handler mirrors each file's upload state into the receipt's file
 * list and refreshes group 1 of the adapter. On disconnect it cancels files whose state is still
 * below the error state. onServiceConnected must run first, because disconnect uses the binder
 * that connect stores.
 */
package com.sysator.cicada.tools.finance.receipt.create

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService

class ReceiptEditAdapterConnection(private val adapter: ReceiptEditAdapter) : ServiceConnection {
    /**
     * Cancels every unfinished file, using the binder kept from the last connection.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        adapter.receiptBean.files.forEach {
            if (it.uploadInfo.state < OptionsUploadService.STATUS_ERROR) {
                adapter.binder.cancel(it)
            }
        }
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // The cast throws if the service hands back another binder type; the stored binder is what
        // later calls reach through adapter.binder.
        adapter.binder = service as OptionsUploadService.OptionsBinder
        adapter.binder.setStatusHandler(object : OptionsUploadService.StatusHandler() {
            override fun onStatusChanged(jobInfo: FileBean, status: Int) {
                // The state is set before dispatch, so the object placed in or kept in the list
                // already carries the new status.
                jobInfo.uploadInfo.state = status
                when (status) {
                    OptionsUploadService.STATUS_IDLE -> {
                        adapter.receiptBean.files.add(jobInfo)
                        // This appends the file, so the new child in group 1 is at the last
                        // index.
                        adapter.insertChild(1, adapter.receiptBean.files.size - 1)
                    }

                    OptionsUploadService.STATUS_RUNNING,
                    OptionsUploadService.STATUS_PAUSE -> {
                        // indexOf matches by equals and returns -1 for a file not in the list, so
                        // updates for unknown files are ignored.
                        val index = adapter.receiptBean.files.indexOf(jobInfo)
                        if (index >= 0) {
                            adapter.receiptBean.files[index] = jobInfo
                            adapter.changeChild(1, index)
                        }
                    }

                    OptionsUploadService.STATUS_ERROR,
                    OptionsUploadService.STATUS_SUCCESS -> {
                        val index = adapter.receiptBean.files.indexOf(jobInfo)
                        if (index >= 0) {
                            adapter.receiptBean.files[index] = jobInfo
                            adapter.changeChild(1, index)
                        }
                    }

                    OptionsUploadService.STATUS_CANCELED -> {
                        // Removal shifts the positions of every later file, so the whole group is
                        // refreshed instead of a single child.
                        adapter.receiptBean.files.remove(jobInfo)
                        adapter.changeChildren(1)
                    }
                }
            }
        })
    }
}

/*
 * Connects the invoice adapter to the upload service. On connection it stores the service binder
 * in the adapter and installs a status handler; on disconnection it cancels each file whose upload
 * state is below the error status.
 */
package com.sysator.cicada.tools.finance.invoice.create

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.sysator.cicada.task.upload.OptionsUploadService

class UploadServiceConnection (val adapter:InvoiceEditAdapter): ServiceConnection {
    override fun onServiceDisconnected(name: ComponentName) {
        // cancel every job that is still unfinished
        adapter.invoiceBean.files.forEach {
            // This relies on adapter.binder having been set in onServiceConnected.
            if (it.uploadInfo.state < OptionsUploadService.STATUS_ERROR){
                adapter.binder.cancel(it)
            }
        }

    }

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        // This cast throws if the bound service returns any binder type other than OptionsBinder.
        adapter.binder = binder as OptionsUploadService.OptionsBinder
        adapter.binder.setStatusHandler(UploadStatusHandler(this))
    }
}

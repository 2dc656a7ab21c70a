package com.sysator.cicada.tools.finance.invoice.create

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.sysator.cicada.task.upload.OptionsUploadService

class UploadServiceConnection (val adapter:InvoiceEditAdapter): ServiceConnection {
    override fun onServiceDisconnected(name: ComponentName) {
        // cancel every job whose state is still below 3
        adapter.invoiceBean.files.forEach {
            // Jobs at state 3 or above are left alone. This relies on adapter.binder having been
            // set in onServiceConnected.
            if (it.uploadInfo.state < 3){
                adapter.binder.cancel(it)
            }
        }

    }

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        // Any other binder type throws ClassCastException here.
        adapter.binder = binder as OptionsUploadService.OptionsBinder
        // The handler keeps this connection so it can reach the adapter.
        adapter.binder.setStatusHandler(UploadStatusHandler(this))
    }
}

package com.sysator.cicada.lawcase.create.project.special.create

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.sysator.cicada.task.upload.OptionsUploadService

/**
 * On disconnect, every file whose upload is still unfinished is cancelled through the binder
 * kept from the last connection.
 */
class CreateSpecialAdapterConnection(val adapter: CreateSpecialAdapter): ServiceConnection {
    override fun onServiceDisconnected(name: ComponentName) {
        adapter.projectInfo.files.forEach {
            if (it.uploadInfo.state < OptionsUploadService.STATUS_ERROR) adapter.binder.cancel(it)
        }
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        adapter.binder = service as OptionsUploadService.OptionsBinder
        adapter.binder.setStatusHandler(CreateSpecialAdapterStatusHandler(this))
    }

}

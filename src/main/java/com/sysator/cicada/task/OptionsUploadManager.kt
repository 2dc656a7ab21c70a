/*
 * Queues file uploads onto a bound OptionsUploadService and forwards each status change to a
 * single FinishCallback. Until the binder arrives, start stores files in pictures and requests a
 * bind through the application context. Once connected, the queue is passed to the binder and
 * later calls go straight to it. When a job ends in error, success or cancel and the binder
 * reports all jobs finished, the connection unbinds itself and forgets the binder, so the next
 * start binds again.
 */
package com.sysator.cicada.task

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.sysator.cicada.CicadaApp
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.task.upload.OptionsUploadService

internal class OptionsUploadManager {

    interface FinishCallback {
        fun onStatusChanged(status: Int, fileBean: FileBean)
    }

    /**
     * Holds the result of bindService; the unbind path runs only while it is true.
     */
    private var bindService = false

    private var binder: OptionsUploadService.OptionsBinder? = null
    //在bind service之前就添加上传任务
    private val pictures : ArrayList<FileBean> by lazy { arrayListOf<FileBean>() }

    /**
     * Only one callback is kept, and setCallback replaces any earlier one.
     */
    private var callback: FinishCallback? = null

    fun setCallback(callback: FinishCallback) {
        this.callback = callback
    }


    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Captured here because inside the anonymous StatusHandler "this" means the handler,
            // while unbindService needs the connection.
            val connection: ServiceConnection = this
            binder = service as OptionsUploadService.OptionsBinder
            binder!!.setStatusHandler(object : OptionsUploadService.StatusHandler() {
                override fun onStatusChanged(jobInfo: FileBean, status: Int) {
                    // The callback runs before the unbind check, so it also sees the final status
                    // of the last job.
                    callback?.run {
                        onStatusChanged(status, jobInfo)
                    }

                    // On these statuses, if no jobs remain, bindService and the binder are
                    // cleared and the service is unbound.
                    if (status == OptionsUploadService.STATUS_ERROR || status == OptionsUploadService.STATUS_SUCCESS || status == OptionsUploadService.STATUS_CANCELED) {
                        if (bindService && binder!!.isAllJobFinished()) {
                            bindService = false
                            binder = null
                            CicadaApp.getMyApplicationContext()!!
                                    .unbindService(connection)
                        }
                    }
                }

            })


            // Files queued before the connection are started in order and removed, so none of them
            // starts twice.
            val iterator = pictures.iterator()
            while (iterator.hasNext()) {
                val path = iterator.next()
                binder!!.start(path)
                iterator.remove()

            }

            with(pictures) {
                forEach {
                    binder!!.start(it)
                }
                clear()
            }

        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }

    fun start(fileBean: FileBean) {
        // While the binder is null, each call queues the file and requests a bind again, even if
        // an earlier request is still pending.
        if (binder == null) {
            pictures.add(fileBean)
            val applicationContext = CicadaApp.getMyApplicationContext()!!
            bindService = applicationContext.bindService(Intent(applicationContext, OptionsUploadService::class.java), connection, Context.BIND_AUTO_CREATE)
        } else {
            // When a binder already exists, the file goes straight to the service without
            // queueing.
            binder!!.start(fileBean)
        }
    }

}

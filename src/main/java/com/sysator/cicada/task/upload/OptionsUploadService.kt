/*
 * Runs file uploads through MultiPartUploadManager as a bound service and reports each job's state
 * changes to a main-thread handler. A client binds, calls setStatusHandler, then calls start with
 * a FileBean. start posts STATUS_IDLE, records the bean in a weak set and hands it to the manager
 * along with progress, completion and pause callbacks. Each callback writes the new state into the
 * bean's uploadInfo and then posts a Message whose what is the status and whose obj is the bean.
 * Unbinding empties the set and drops the handler, so later callbacks still update beans but post
 * nothing.
 */
package com.sysator.cicada.task.upload

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.upload.task.MultiPartUploadManager
import com.sysator.cicada.lawcase.file.upload.task.PauseableUploadRequest
import com.sysator.cicada.lawcase.file.upload.task.PauseableUploadResult
import com.sysator.cicada.lawcase.file.upload.task.PauseableUploadTask
import com.sysator.cicada.utils.LogUtils
import java.io.IOException
import java.util.Collections
import java.util.WeakHashMap

class OptionsUploadService : Service() {

    companion object {
        /**
         * The order of these values matters: isAllJobFinished treats anything below STATUS_ERROR
         * (idle, running, pause) as unfinished.
         */
        const val STATUS_IDLE = 0
        const val STATUS_RUNNING = 1
        const val STATUS_PAUSE = 2
        const val STATUS_ERROR = 3
        const val STATUS_SUCCESS = 4
        const val STATUS_CANCELED = 5
    }

    private val optionsBinder = OptionsBinder()

    override fun onBind(intent: Intent): IBinder {
        return optionsBinder
    }

    override fun onUnbind(intent: Intent): Boolean {
        optionsBinder.cache.clear()
        // Drops messages already queued, so the handler receives no statuses after unbind.
        optionsBinder.mH?.removeCallbacksAndMessages(null)
        optionsBinder.mH = null
        return super.onUnbind(intent)
    }

    inner class OptionsBinder : Binder() {

        internal var mH: StatusHandler? = null

        /**
         * Created on the first dispatch and reused afterwards; its record directory sits under the
         * app's private files directory.
         */
        private val manager: MultiPartUploadManager by lazy {
            val url = "${filesDir.absolutePath}/oss_record/"
            MultiPartUploadManager(url)
        }
        val service: OptionsUploadService
            get() = this@OptionsUploadService
        /**
         * Keys are held weakly, so a FileBean no longer referenced elsewhere can leave the set and
         * stop counting in isAllJobFinished.
         */
        internal val cache = Collections.newSetFromMap(WeakHashMap<FileBean, Boolean>())

        /**
         * 判断是否所有任务都已完成。无论是成功失败还是取消
         */
        fun isAllJobFinished() :Boolean{
            // An empty set returns true, which includes before any start and after unbind.
            cache.forEach {
                //如果有一个未完成，就返回false
                if (it.uploadInfo.state < STATUS_ERROR){
                    return false
                }
            }
            //都完成了就true
            return true
        }

        fun setStatusHandler(handler: StatusHandler) {
            this.mH = handler
        }

        fun start(jobInfo: FileBean) {

            // Only the message carries IDLE; the bean's own state field is left as it was.
            sendMessage(STATUS_IDLE,jobInfo)
            cache.add(jobInfo)
            dispatchJob(jobInfo)
        }

        private fun dispatchJob(jobInfo: FileBean) {
            //关键代码:添加回调，和暂停操作监听
            var progressCallback: OSSProgressCallback<PauseableUploadRequest>? =
                OSSProgressCallback { request, currentSize, totalSize ->
                    val i = (100 * currentSize / totalSize).toInt()
                    jobInfo.uploadInfo.progress = i
                    jobInfo.uploadInfo.state = STATUS_RUNNING
                    sendMessage(STATUS_RUNNING,jobInfo)
                }

            var completeCallback: OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult>? =
                object : OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> {
                    override fun onSuccess(
                        request: PauseableUploadRequest,
                        result: PauseableUploadResult
                    ) {
                        LogUtils.e("msg", "update success:$result")
                        jobInfo.uploadInfo.state = STATUS_SUCCESS
                        sendMessage(STATUS_SUCCESS,jobInfo)
                    }

                    override fun onFailure(
                        request: PauseableUploadRequest,
                        clientException: ClientException,
                        serviceException: ServiceException?
                    ) {
                        if (serviceException != null) {
                            // Service exception
                            LogUtils.e("ErrorCode", serviceException.errorCode)
                            LogUtils.e("RequestId", serviceException.requestId)
                            LogUtils.e("HostId", serviceException.hostId)
                            LogUtils.e("RawMessage", serviceException.rawMessage)
                        }

                        jobInfo.uploadInfo.state = STATUS_ERROR
                        sendMessage(STATUS_ERROR,jobInfo)
                    }
                }

            val onPauseListener = object : PauseableUploadTask.OnPauseListener {
                override fun onPause() {
                    jobInfo.uploadInfo.state = STATUS_PAUSE
                    sendMessage(STATUS_PAUSE,jobInfo)
                }

                override fun onCancel() {
                    jobInfo.uploadInfo.state = STATUS_CANCELED
                    sendMessage(STATUS_CANCELED,jobInfo)
                }

            }
            manager.asyncUpload(jobInfo,progressCallback!!, completeCallback!!, onPauseListener)
        }

        internal fun sendMessage(status: Int, fileBean: FileBean) {
            // With no handler, the status is dropped, but callbacks have already written it into
            // the bean.
            if (mH == null) return

            // Message.obtain reuses a pooled Message instead of allocating one.
            val message = Message.obtain().apply {
                what = status
                obj = fileBean
            }

            mH!!.sendMessage(message)
        }

        fun cancel(fileBean: FileBean){

            try {
                // Only IOException is caught here, so other exceptions reach the caller, unlike
                // cancelById, which catches any Exception.
                manager.cancel(fileBean)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        fun cancelById(fileId: String?) {
            try {
                manager.cancelById(fileId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Bound to the main looper, so onStatusChanged runs on the UI thread whatever thread the
     * upload callbacks use.
     */
    abstract class StatusHandler protected constructor() : Handler(Looper.getMainLooper()) {
        protected abstract fun onStatusChanged(jobInfo: FileBean, status: Int)
        override fun handleMessage(msg: Message) {
            // Assumes every message carries a FileBean, as sendMessage ensures.
            val job = msg.obj as FileBean
            onStatusChanged(job, msg.what)
        }
    }
}

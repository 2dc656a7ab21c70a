/*
 * Runs file uploads as an Android service: each FileBean from a start intent or a bound caller
 * first fetches upload credentials and callback data from UploadModule, then is saved to
 * UploadSQLite and handed to MultiPartUploadManager for a chunked, pausable upload. Progress,
 * pause, cancel, completion and failure callbacks update fileBean.uploadInfo, persist it, and
 * notify the ProgressListener registered under the bean's current id. Listeners live in one map
 * that is guarded by synchronizing on the map itself. The call order is upload, then getCallback,
 * then onNext, then asyncUploadOtherFiles.
 */
package com.sysator.cicada.lawcase.file.upload.task

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Base64

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.lawcase.file.upload.list.UploadSQLite
import com.sysator.cicada.lawcase.file.upload.local.UploadModule
import com.sysator.cicada.utils.LogUtils

import io.reactivex.subscribers.DisposableSubscriber

import java.io.IOException
import java.util.Random

import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject

/**
 * Description: 上传服务
 */
class UploadService : Service(){
    /**
     * State codes that are stored in uploadInfo.state and passed to
     * ProgressListener.onUploadStateChanged.
     */
    companion object {
        const val STATE_UPLOAD_CANCEL = 1
        const val STATE_UPLOAD_COMPLETE = 2
        const val STATE_UPLOAD_ERROR = 3
        const val STATE_UPLOAD_PAUSE = 4
        const val STATE_UPLOAD_WAITING = 5
        const val STATE_UPLOAD_UPLOADING = 6
    }

    /**
     * 上传任务进度监听&状态回调
     */
    interface ProgressListener {
        /**
         * progress is a whole percentage from 0 to 100, computed in asyncUploadOtherFiles.
         */
        fun onProgress(fileBean: FileBean, progress: Int)
        fun onUploadStateChanged(fileBean: FileBean, state : Int)
        /**
         * speed is the number of bytes sent since the last report, which comes at most about once
         * per second.
         */
        fun onSpeedChanged(fileBean: FileBean, speed: Long )
    }
    /**
     * Keyed by FileBean.id. Every read and write synchronizes on this map because the upload
     * callbacks may run on other threads.
     */
    private val progressHashMap : HashMap<String, ProgressListener> by lazy { HashMap<String, ProgressListener>() }

    /**
     * A second listener for the same id replaces the first.
     */
    fun addProgressListener(id: String, progressListener: ProgressListener ){
        synchronized(progressHashMap) { progressHashMap[id] = progressListener }
    }
    fun removeProgressListener(id: String){
        synchronized(progressHashMap) { progressHashMap.remove(id) }
    }

    private fun listenerOf(id: String): ProgressListener? =
            synchronized(progressHashMap) { progressHashMap[id] }

    private val ossManager: MultiPartUploadManager by lazy {
        MultiPartUploadManager(filesDir.absolutePath + "/oss_record/")
    }

    private val uploadSQLite: UploadSQLite by lazy { UploadSQLite.getInstance() }

    private val binder = UploadBinder()

    /**
     * Every client gets the same binder, so all of them reach this single service instance.
     */
    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    /**
     * Drops every listener when clients unbind. Returning true asks Android to call onRebind when
     * a client binds again.
     */
    override fun onUnbind(intent: Intent): Boolean {
        synchronized(progressHashMap) { progressHashMap.clear() }
        return true
    }

    private val module by lazy { UploadModule() }

    /**
     * Reads the FileBean list from the "path" extra, sends one refresh broadcast, then starts each
     * upload in order.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // START_STICKY lets the system restart the service with a null intent, so the null check
        // is needed.
        if (intent != null) {
            val list = intent.getParcelableArrayListExtra<FileBean>("path")
            if (list != null) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("ACTION_REFRESH"))
                list.forEach {
                    upload(it)
                }
            }
        }
        return START_STICKY
    }

    /**
     * Pauses through the manager with a null bean, then calls changeStateToError on the stored
     * records.
     */
    override fun onTaskRemoved(rootIntent: Intent){
        super.onTaskRemoved(rootIntent)
        ossManager.pause(null)
        uploadSQLite.changeStateToError()
    }

    inner class UploadBinder : Binder() {
        fun getService(): UploadService {
            return this@UploadService
        }

    }

    /**
     * 取消上传
     */
    fun cancelUpload(fileBean: FileBean){
        // The finally block deletes the record and reports CANCEL even when the manager throws
        // IOException.
        try {
            ossManager.cancel(fileBean)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            uploadSQLite.delete(fileBean.uploadInfo.objectKey ?: "")
            listenerOf(fileBean.id)?.onUploadStateChanged(fileBean, STATE_UPLOAD_CANCEL)
        }
    }

    /**
     * 暂停上传
     */
    fun abortUpload(fileBean: FileBean){
        // No state is written here. The PAUSE state arrives later through the OnPauseListener in
        // asyncUploadOtherFiles.
        ossManager.pause(fileBean)
    }
    /**
     * 开始上传
     */
    fun upload(fileBean: FileBean){
        // A retry after an error deletes the old record and sets the id back to the object key.
        // Office files also lose their old callback fields, so new ones are fetched.
        if (fileBean.uploadInfo.state == STATE_UPLOAD_ERROR) {
            uploadSQLite.delete(fileBean.uploadInfo.objectKey ?: "")
            fileBean.id = fileBean.uploadInfo.objectKey ?: ""
            if (fileBean.isOfficeFile()){
                fileBean.uploadInfo.callbackUrl = null
                fileBean.uploadInfo.callbackBody = null
            }
        }
        // The WAITING state is set and broadcast before the callback request, so lists show the
        // queued item at once.
        fileBean.uploadInfo.state = STATE_UPLOAD_WAITING
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("ACTION_REFRESH"))
        listenerOf(fileBean.id)?.onUploadStateChanged(fileBean, STATE_UPLOAD_WAITING)
        getCallback(fileBean, fileBean.isOfficeFile())
    }

    private fun getCallback(fileBean: FileBean, isOfficeFile : Boolean){
        // The type argument is 1 for office files and 2 for all other files.
        module.getCallback(
                fileBean.projectId,
                fileBean.uploadInfo.targetId ?: "",
                fileBean.name,
                if (isOfficeFile) 1 else 2, false, fileBean.projectId, 2, object: DisposableSubscriber<UploadCallbackBean>() {
            override fun onComplete() {

            }

            override fun onNext(callbackBean: UploadCallbackBean) {
                // The callback field is Base64-encoded JSON that holds callbackUrl and
                // callbackBody.
                val callback = Base64.decode(callbackBean.callback, Base64.DEFAULT)
                var callbackUrl: String? = null
                var callbackBody : String? = null
                // A missing callbackUrl leaves both fields null. A missing callbackBody keeps the
                // url. Parse errors are only logged, so the upload continues either way.
                @Suppress("UNUSED_EXPRESSION")
                try {
                    val obj = JSONObject(String(callback))
                    callbackUrl = obj.getString("callbackUrl")
                    try {
                        callbackBody = obj.getString("callbackBody")
                    }catch (e: JSONException){
                        e.printStackTrace()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                fileBean.fileId = callbackBean.fileId
                fileBean.uploadInfo.callbackUrl = callbackUrl
                fileBean.uploadInfo.callbackBody = callbackBody
                fileBean.uploadInfo.unique_id = callbackBean.uniqueId
                // From here on the bean's id is the server uniqueId, so later listener lookups
                // only find listeners registered under that value.
                fileBean.id = callbackBean.uniqueId
                fileBean.uploadInfo.file_type = callbackBean.fileType
                fileBean.uploadInfo.file_id = callbackBean.fileId
                fileBean.uploadInfo.access_id = callbackBean.accessId
                fileBean.uploadInfo.policy = callbackBean.policy
                fileBean.uploadInfo.signature = callbackBean.signature
                fileBean.uploadInfo.expire = callbackBean.expire
                // The object key equals uniqueId, and every delete uses it to find this record.
                fileBean.uploadInfo.objectKey = callbackBean.uniqueId
                fileBean.uploadInfo.host = callbackBean.host
                asyncUploadOtherFiles(fileBean)
            }

            // A failed credential request is saved as ERROR so that upload() can retry it later.
            override fun onError(t: Throwable) {
                t.printStackTrace()
                fileBean.uploadInfo.state = STATE_UPLOAD_ERROR
                uploadSQLite.save(fileBean, SessionProvider.get().userId)
                listenerOf(fileBean.id)?.onUploadStateChanged(fileBean, STATE_UPLOAD_ERROR)
            }
        })
    }

    /**
     * The suffix match is case-sensitive: "a.DOCX" gives false and "a.docx" gives true.
     */
    private fun FileBean.isOfficeFile() = (name.endsWith(".docx") || name.endsWith(".doc") ||
            name.endsWith(".pptx") || name.endsWith(".ppt") ||
            name.endsWith(".xlsx") || name.endsWith(".xls"))


    private var random = Random()

    /**
     * 保存上传记录并开始分片上传
     */
    private fun asyncUploadOtherFiles(fileBean: FileBean){
        // The record is saved before the transfer starts, so it exists before any progress or
        // failure callback updates it.
        uploadSQLite.save(fileBean, SessionProvider.get().userId)

        ossManager.asyncUpload(fileBean,
                object : OSSProgressCallback<PauseableUploadRequest>{

                    // oldSize and lastTime belong to this one upload and drive the speed reports.
                    // Both start at 0, so the first report carries the whole currentSize.
                    private var oldSize : Long = 0L
                    private var lastTime : Long = 0L

                    override fun onProgress(pauseableUploadRequest: PauseableUploadRequest, currentSize: Long, totalSize: Long) {
                        // Integer math truncates the result: 1,500 of 4,000 bytes gives 150000 /
                        // 4000 = 37.
                        val progress = (100 * currentSize / totalSize).toInt()
                        // Work happens only when the whole percentage changes, which limits
                        // listener calls and database saves to about 101 per upload.
                        if (fileBean.uploadInfo.progress != progress) {
                            val listener = listenerOf(fileBean.id)
                            if (listener != null){
                                listener.onUploadStateChanged(fileBean, STATE_UPLOAD_UPLOADING)
                                listener.onProgress(fileBean, progress)
                                val currentTimeMillis = System.currentTimeMillis()
                                // A speed report needs at least 1000 ms since the last one and new
                                // bytes. Example: 300 KB at t=5000 and then 800 KB at t=6100
                                // reports 500 KB. Without a listener no speed is tracked.
                                if (currentTimeMillis - 1000 >= lastTime && currentSize !=oldSize){
                                    listener.onSpeedChanged(fileBean, currentSize - oldSize)
                                    lastTime = currentTimeMillis
                                    oldSize = currentSize
                                }
                            }
                            fileBean.uploadInfo.state = STATE_UPLOAD_UPLOADING
                            fileBean.uploadInfo.progress = progress
                            uploadSQLite.save(fileBean, SessionProvider.get().userId)
                        }
                    }
                },
                object : OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> {
                    override fun onSuccess(request: PauseableUploadRequest, result: PauseableUploadResult) {
                        fileBean.uploadInfo.state = STATE_UPLOAD_COMPLETE
                        // The completion time is stored as formatted text, such as "2020.01.31
                        // 14:05".
                        fileBean.uploadInfo.uploadTime = DateTime.now().toString("yyyy.MM.dd HH:mm")
                        uploadSQLite.save(fileBean, SessionProvider.get().userId)
                        LocalBroadcastManager.getInstance(this@UploadService)
                                .sendBroadcast(Intent("ACTION_REFRESH"))
                        listenerOf(fileBean.id)?.onUploadStateChanged(fileBean, STATE_UPLOAD_COMPLETE)
                    }

                    // Either exception may be null. Service errors log their OSS fields before the
                    // record is saved as ERROR.
                    override fun onFailure(request: PauseableUploadRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                        clientExcepion?.printStackTrace()
                        if (serviceException != null) {
                            LogUtils.e("ErrorCode", serviceException.errorCode)
                            LogUtils.e("RequestId", serviceException.requestId)
                            LogUtils.e("HostId", serviceException.hostId)
                            LogUtils.e("RawMessage", serviceException.rawMessage)
                        }
                        fileBean.uploadInfo.state = STATE_UPLOAD_ERROR
                        uploadSQLite.save(fileBean, SessionProvider.get().userId)
                        listenerOf(fileBean.id)?.onUploadStateChanged(fileBean, STATE_UPLOAD_ERROR)
                    }
                },
                object : PauseableUploadTask.OnPauseListener{
                    override fun onPause() {
                        fileBean.uploadInfo.state = STATE_UPLOAD_PAUSE
                        uploadSQLite.save(fileBean, SessionProvider.get().userId)
                        listenerOf(fileBean.id)?.onUploadStateChanged(fileBean, STATE_UPLOAD_PAUSE)
                    }

                    // A cancel removes the stored record instead of saving a state, the same as
                    // cancelUpload does.
                    override fun onCancel() {
                        uploadSQLite.delete(fileBean.uploadInfo.objectKey ?: "")
                        listenerOf(fileBean.id)?.onUploadStateChanged(fileBean, STATE_UPLOAD_CANCEL)
                    }
                }
        )
    }

}

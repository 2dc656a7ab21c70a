/*
 * Uploads OCR files to object storage through MultiPartUploadManager, keeps each file's upload
 * state in UploadSQLite, and reports progress to listeners keyed by file id. A file arrives
 * through onStartCommand or a bound client calling upload. If it has no callback URL yet,
 * UploadModule fetches Base64 callback data, which fills uploadInfo. asyncUploadOtherFiles then
 * saves the row and starts the transfer, with progress, completion and pause callbacks that update
 * both the row and the listener. Every read or write of the listener map locks the map itself. A
 * connectivity receiver registered in onCreate pauses uploads when the network is lost and later
 * tells listeners which files were paused.
 */
package com.sysator.cicada.tools.ocr.upload.upload

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import android.util.Base64

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.upload.local.UploadModule
import com.sysator.cicada.lawcase.file.upload.task.MultiPartUploadManager
import com.sysator.cicada.lawcase.file.upload.task.PauseableUploadRequest
import com.sysator.cicada.lawcase.file.upload.task.PauseableUploadResult
import com.sysator.cicada.lawcase.file.upload.task.PauseableUploadTask
import com.sysator.cicada.tools.ocr.upload.history.UploadSQLite
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.NetworkUtils

import io.reactivex.subscribers.DisposableSubscriber

import java.io.File
import java.io.IOException
import java.io.StringReader
import java.net.ConnectException
import java.net.SocketException
import java.util.Arrays
import java.util.Random

import kotlin.math.max

import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class OCRUploadService : Service() {
    /**
     * One listener per file id; a later registration for the same id replaces the earlier one.
     * Every accessor locks this map, including the connectivity receiver.
     */
    private val progressHashMap: HashMap<String, ProgressListener> by lazy { HashMap<String, ProgressListener>() }
    private val ossManager: MultiPartUploadManager by lazy {
        // Upload records are kept in an oss_record folder under the app's private files directory.
        MultiPartUploadManager(filesDir.absolutePath + "/oss_record/")
    }
    private val uploadSQLite: UploadSQLite by lazy { UploadSQLite.getInstance() }
    private val binder = UploadBinder()

    private var random = Random()
    private val module: UploadModule by lazy { UploadModule() }
    /**
     * Created lazily on first use in onCreate, which also sets previousType to the connectivity
     * type at that moment.
     */
    private val receiver by lazy { object : BroadcastReceiver() {
        /**
         * Files returned by the last pause on disconnect; the value is kept until the next
         * disconnect overwrites it.
         */
        var beans: List<FileBean>? = null
        internal var previousType = NetworkUtils.getConnectivityType()
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    val type = NetworkUtils.getConnectivityType()
                    // A type of -1 pauses uploads through ossManager. Only a change from -1 to
                    // exactly 0 notifies listeners; any other change just updates previousType.
                    if (type == -1) {
                        beans = ossManager.pauseByConnectivity()
                    }
                    else if (previousType == -1 && type == 0) {
                        // Listeners are copied out under the lock and called outside it, so a
                        // listener can add or remove entries without holding the map lock.
                        for (value in synchronized(progressHashMap) { progressHashMap.values.toList() }) {
                            // A null or empty paused list is passed to listeners as an empty list,
                            // never null.
                            value?.onConnectivityChanged(if (beans.isNullOrEmpty()) listOf() else beans!!, type)
                        }
                    }
                    previousType = type
                }
            }
        }
    } }
    private var sessionProvider: SessionProvider = SessionProvider.get()

    /**
     * Values stored in uploadInfo.state and passed to onUploadStateChanged; all seven are
     * distinct.
     */
    companion object {
        val STATE_UPLOAD_CANCEL = 1
        val STATE_UPLOAD_COMPLETE = 2
        val STATE_UPLOAD_ERROR = 3
        val STATE_UPLOAD_PAUSE = 4
        val STATE_UPLOAD_WAITING = 5
        val STATE_UPLOAD_UPLOADING = 6
        val STATE_UPLOAD_BIND_ERROR = 7
    }

    override fun onCreate() {
        super.onCreate()
        registerConnectivityReceiver()
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    /**
     * Unbinding drops every listener, so clients must register again after binding. Returning true
     * asks Android to call onRebind on a later bind.
     */
    override fun onUnbind(intent: Intent): Boolean {
        synchronized(progressHashMap) { progressHashMap.clear() }
        return true
    }

    /**
     * Each FileBean in the "path" extra is uploaded in turn. START_STICKY can restart the service
     * with a null intent, which the safe call skips.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.apply {
            getParcelableArrayListExtra<FileBean>("path")?.forEach { bean ->
                this@OCRUploadService.upload(bean)
            }
        }
        return Service.START_STICKY
    }

    /**
     * When the app's task is removed, ossManager.pause is called with null and the stored rows are
     * set to the error state through changeStateToError.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        ossManager.pause(null)
        uploadSQLite.changeStateToError()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration made in onCreate.
        unregisterReceiver(receiver)
    }



    fun addProgressListener(id: String, progressListener: ProgressListener) {
        synchronized(progressHashMap) { progressHashMap[id] = progressListener }
    }

    fun removeProgressListener(id: String) {
        synchronized(progressHashMap) { progressHashMap.remove(id) }
    }

    private fun listenerOf(id: String): ProgressListener? =
            synchronized(progressHashMap) { progressHashMap[id] }

    /**
     * The finally block runs even when cancel throws IOException, so the row is deleted and CANCEL
     * is reported either way. Any other exception type still propagates after the finally block.
     */
    fun cancelUpload(fileBean: FileBean) {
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
     * Nothing is reported here; state changes arrive through OnPauseListener.onPause.
     */
    fun abortUpload(fileBean: FileBean) {
        ossManager.pause(fileBean)
    }

    /**
     * A bean left in the error state has its old row deleted first, so the upload is saved afresh.
     */
    fun upload(fileBean: FileBean) {
        if (fileBean.uploadInfo.state == STATE_UPLOAD_ERROR) {
            uploadSQLite.delete(fileBean.uploadInfo.objectKey ?: "")
        }

        fileBean.uploadInfo.state = STATE_UPLOAD_WAITING
        listenerOf(fileBean.id)?.onUploadStateChanged(fileBean, STATE_UPLOAD_WAITING)
        val callbackUrl = fileBean.uploadInfo.callbackUrl
        // Without a stored callback URL, callback data is fetched before uploading; a bean that
        // already has one skips straight to the transfer.
        if (callbackUrl.isNullOrEmpty()) {
            module.getOCRCallback("ocr/service", fileBean.projectId, fileBean.name,
                    getFileNameWithPath(fileBean.path), fileBean.fileType,
                    object : DisposableSubscriber<OCRUploadCallback>() {
                        override fun onNext(callbackBean: OCRUploadCallback) {
                            val callback = Base64.decode(callbackBean.callback.callback, Base64.DEFAULT)
                            var callbackUrlString: String? = null
                            var callbackBodyString: String? = null
                            try {
                                val jsonObject = JSONObject(String(callback))
                                callbackUrlString = jsonObject.getString("callbackUrl")
                                // A missing callbackBody triggers onError, but execution
                                // continues: the fields below are still assigned and
                                // asyncUploadOtherFiles still runs, with a null body.
                                try {
                                    callbackBodyString = jsonObject.getString("callbackBody")
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    onError(e)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                onError(e)
                            }
                            fileBean.fileId = callbackBean.callback.file_id
                            fileBean.uploadInfo.callbackUrl = callbackUrlString
                            fileBean.uploadInfo.callbackBody = callbackBodyString
                            fileBean.uploadInfo.objectKey = callbackBean.callback.unique_id
                            fileBean.uploadInfo.file_id = callbackBean.callback.file_id
                            fileBean.uploadInfo.host = callbackBean.callback.host
                            fileBean.uploadInfo.targetId = callbackBean.data.create_ocr.ocr_id
                            asyncUploadOtherFiles(fileBean)
                        }

                        override fun onComplete() {
                        }

                        // The state is set and reported only if a listener is registered for the
                        // file. An HttpResultException with code 406 sends BIND_ERROR first and
                        // then ERROR, so the listener receives two calls.
                        override fun onError(t: Throwable) {
                            listenerOf(fileBean.id)?.let { listener ->
                                if (t is HttpResultException && t.code == 406) {
                                    listener.onUploadStateChanged(fileBean, STATE_UPLOAD_BIND_ERROR)
                                }
                                fileBean.uploadInfo.state = STATE_UPLOAD_ERROR
                                listener.onUploadStateChanged(fileBean, STATE_UPLOAD_ERROR)
                            }
                        }
                    })
        } else {
            asyncUploadOtherFiles(fileBean)
        }
    }

    /**
     * Returns the text after the last '/'; a path with no slash comes back unchanged.
     */
    private fun getFileNameWithPath(path: String) = path.split("/").last()

    private fun asyncUploadOtherFiles(fileBean: FileBean) {
        // The row is written before the transfer starts, so later progress and pause saves update
        // an existing record.
        uploadSQLite.save(fileBean, sessionProvider.getUserId())
        ossManager.asyncUpload(fileBean,
                object : OSSProgressCallback<PauseableUploadRequest> {
                    // Per-upload state used by the speed calculation; each call to
                    // asyncUploadOtherFiles gets its own pair.
                    private var oldSize = 0L
                    private var lastTime = 0L
                    override fun onProgress(request: PauseableUploadRequest, currentSize: Long, totalSize: Long) {
                        // Integer percentage, truncated; for example, 512 of 2048 bytes gives 25.
                        val progress = (100 * currentSize / totalSize).toInt()
                        // Work is done only when the whole percentage changes, which limits
                        // listener calls and SQLite saves to one per percent step.
                        if (fileBean.uploadInfo.progress != progress) {
                            val time = System.currentTimeMillis()
                            listenerOf(fileBean.id)?.let { listener ->
                                listener.onUploadStateChanged(fileBean, STATE_UPLOAD_UPLOADING)
                                // Speed is sent at most once per second, as bytes sent since the
                                // last report. For example, oldSize 1,000,000 and currentSize
                                // 1,400,000 after 1,200 ms reports 400,000, with no division by
                                // the elapsed time.
                                if (time - 1000 >= lastTime) {
                                    if (oldSize != currentSize) {
                                        // max keeps the value at zero or above if currentSize
                                        // falls below the last reported size.
                                        listener.onSpeedChanged(fileBean, max(currentSize - oldSize, 0))
                                        oldSize = currentSize
                                        lastTime = time
                                    }
                                }
                                listener.onProgress(fileBean, progress)
                            }
                            fileBean.uploadInfo.state = STATE_UPLOAD_UPLOADING
                            fileBean.uploadInfo.progress = progress
                            uploadSQLite.save(fileBean, sessionProvider.getUserId())
                        }
                    }
                },
                object : OSSCompletedCallback<PauseableUploadRequest, PauseableUploadResult> {
                    override fun onSuccess(request: PauseableUploadRequest, result: PauseableUploadResult) {
                        // True when the icon is empty or equals "icon_ocr"; both cases become
                        // "3000".
                        if (TextUtils.isEmpty(fileBean.icon) || !TextUtils.isEmpty(fileBean.icon) && fileBean.icon == "icon_ocr") {
                            fileBean.icon = "3000"
                        }
                        fileBean.uploadInfo.state = STATE_UPLOAD_COMPLETE
                        fileBean.uploadInfo.uploadTime = DateTime.now().toString("yyyy-MM-dd HH:mm")
                        uploadSQLite.save(fileBean, sessionProvider.getUserId())
                        // Other components listening locally for ACTION_REFRESH learn that an
                        // upload finished.
                        LocalBroadcastManager.getInstance(this@OCRUploadService).sendBroadcast(Intent("ACTION_REFRESH"))
                        listenerOf(fileBean.id)?.onUploadStateChanged(fileBean, STATE_UPLOAD_COMPLETE)
                        // Only files whose icon ended up as "3000" have their local file scheduled
                        // for deletion when the VM exits.
                        if (fileBean.icon == "3000") {
                            File(fileBean.path).apply {
                                deleteOnExit()
                            }
                        }
                    }

                    override fun onFailure(request: PauseableUploadRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                        // A file that is already paused, in error or in bind error is left as it
                        // is. A pause has already been saved and reported by onPause.
                        if (fileBean.uploadInfo.state == STATE_UPLOAD_BIND_ERROR || fileBean.uploadInfo.state == STATE_UPLOAD_ERROR || fileBean.uploadInfo.state == STATE_UPLOAD_PAUSE) {
                            return
                        }
                        // If both exceptions are null, nothing is saved or reported.
                        if (clientExcepion != null || serviceException != null) {
                            if (clientExcepion != null) {
                                // A canceled client request that was not caused by a socket or
                                // connect failure returns here and leaves the stored state
                                // unchanged; every other client error goes on to be reported.
                                if (clientExcepion.isCanceledException && clientExcepion.cause !is SocketException && clientExcepion.cause !is ConnectException) {
                                    return
                                }
                                clientExcepion.printStackTrace()
                            }
                            // The listener is looked up once, so the XML parse and the final
                            // report use the same instance.
                            val progressListener = listenerOf(fileBean.id)
                            var state = STATE_UPLOAD_ERROR
                            if (serviceException != null) {
                                LogUtils.e("StatusCode", "" + serviceException.statusCode)
                                LogUtils.e("ErrorCode", serviceException.errorCode)
                                LogUtils.e("RequestId", serviceException.requestId)
                                LogUtils.e("HostId", serviceException.hostId)
                                LogUtils.e("RawMessage", serviceException.rawMessage)
                                // The raw message is parsed only when a listener can receive the
                                // result; otherwise the state stays ERROR.
                                if (progressListener != null && serviceException.errorCode == "CallbackFailed") {
                                    // The callback error code is the second field of the <Message> text
                                    try {
                                        val factory = XmlPullParserFactory.newInstance()
                                        val xmlPullParser = factory.newPullParser()
                                        val stringReader = StringReader(serviceException.rawMessage)
                                        xmlPullParser.setInput(stringReader)
                                        var eventType = xmlPullParser.eventType
                                        while (eventType != XmlPullParser.END_DOCUMENT) {
                                            when (eventType) {
                                                XmlPullParser.START_TAG -> {
                                                    val nodeName = xmlPullParser.name
                                                    if (TextUtils.equals(nodeName, "Message")) {
                                                        val message = xmlPullParser.nextText()
                                                        if (!TextUtils.isEmpty(message)) {
                                                            // For example, the text "Error status : 406." splits
                                                            // on ':' and '.' into ["Error status ", " 406"]. The
                                                            // second part trims to "406" and gives the
                                                            // bind-error state.
                                                            val split = message.split("[:.]".toRegex()).dropLastWhile(String::isEmpty).toTypedArray()
                                                            LogUtils.e("分割", Arrays.toString(split))
                                                            if (split.size >= 2) {
                                                                val string = split[1].trim { it <= ' ' }
                                                                val code = string.toIntOrNull()
                                                                if (code == 406) {
                                                                    state = STATE_UPLOAD_BIND_ERROR
                                                                }
                                                            }
                                                        }
                                                        // Leaves the while loop, so only the first Message
                                                        // element is examined.
                                                        break
                                                    }
                                                }
                                            }
                                            eventType = xmlPullParser.next()
                                        }
                                    } catch (e: XmlPullParserException) {
                                        e.printStackTrace()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            // The chosen state is saved before the listener hears of it, so a
                            // listener that reads the store sees the new state.
                            fileBean.uploadInfo.state = state
                            uploadSQLite.save(fileBean, sessionProvider.getUserId())
                            progressListener?.onUploadStateChanged(fileBean, state)
                        }
                    }
                },
                object : PauseableUploadTask.OnPauseListener {
                    // The paused state is saved here, which makes the later onFailure of this
                    // request return early.
                    override fun onPause() {
                        fileBean.uploadInfo.state = STATE_UPLOAD_PAUSE
                        uploadSQLite.save(fileBean, sessionProvider.getUserId())
                        listenerOf(fileBean.id)?.onUploadStateChanged(fileBean,
                                STATE_UPLOAD_PAUSE)
                    }

                    // Removes the stored row for the object key, with an empty key used when it is
                    // null, then reports CANCEL.
                    override fun onCancel() {
                        uploadSQLite.delete(fileBean.uploadInfo.objectKey ?: "")
                        listenerOf(fileBean.id)?.onUploadStateChanged(fileBean,
                                STATE_UPLOAD_CANCEL)
                    }

                })
    }

    /**
     * Hands bound clients the service instance itself, which only works for clients in the same
     * process.
     */
    inner class UploadBinder : Binder() {
        val service get() = this@OCRUploadService
    }

    /**
     * Callbacks for one file, looked up by its id; onConnectivityChanged receives the files paused
     * when the connection was lost.
     */
    interface ProgressListener {
        fun onProgress(fileBean: FileBean, progress: Int)
        fun onUploadStateChanged(fileBean: FileBean, state: Int)
        fun onSpeedChanged(fileBean: FileBean, speed: Long)
        fun onConnectivityChanged(ids: List<FileBean>, connectivityType: Int)
    }

    /**
     * Listens for system connectivity broadcasts; the registration is removed in onDestroy.
     */
    private fun registerConnectivityReceiver() {
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(receiver, filter)
    }

}

/*
 * Uploads files by first asking the cooperate project service for an upload token per file,
 * copying the token's host, ids and decoded callback data into the file's uploadInfo, and then
 * handing the file to the bound OptionsUploadService through its binder. subscribe must run first:
 * it creates the status handler and binds the service, and onServiceConnected installs that
 * handler on the binder. unSubscribe disposes pending token requests and unbinds. The files list
 * and uploadCount are shared with StaticStatusHandler; the presenter increments uploadCount once
 * for each file it passes to the binder.
 */
package com.sysator.cicada.cooperate.activity.create

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Base64
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.service.CoopProjectService
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.utils.ToastUtils
import io.reactivex.disposables.CompositeDisposable
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException
import org.json.JSONObject

class UploadFilePresenter(val view: UploadFileView) {

    /**
     * Numeric codes sent as uploadType in the token request; onUploadFile defaults to
     * FILE_TYPE_PROJECT_FILE_CENTER.
     */
    companion object {
        const val FILE_TYPE_PROJECT_FILE_CENTER = 11
        const val FILE_TYPE_PROJECT_CASE_REGISTRATION_SHEET = 12
        const val FILE_TYPE_APPROVAL_OPTION_FILE = 13
        const val FILE_TYPE_TASK = 21
        const val FILE_TYPE_TASK_COMMENT = 22
        const val FILE_TYPE_FINANCE_CONTRACT = 31
        const val FILE_TYPE_FINANCE_STAMP = 32
        const val FILE_TYPE_FINANCE_INVOICE = 33
        const val FILE_TYPE_FINANCE_INCOME = 34
        const val FILE_TYPE_FINANCE_PAY = 35
    }

    private val coopProjectService: CoopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    /**
     * Shared with the status handler built in subscribe; inside onUploadFile the parameter of the
     * same name shadows it, so the presenter reads this list only in onServiceDisconnected.
     */
    val files = ArrayList<FileBean>()

    /** 上传中的文件数量 */
    val uploadCount = AtomicInteger(0)

    /**
     * Holds one subscriber per token request so unSubscribe can dispose every request still in
     * flight.
     */
    private var cop = CompositeDisposable()
    /**
     * Null until the service connects; every call through it uses ?. and does nothing while it is
     * null.
     */
    private var binder: OptionsUploadService.OptionsBinder? = null

    val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Installing the handler here means it reaches the binder as soon as one exists.
            binder = service as OptionsUploadService.OptionsBinder
            resetStatusHandler()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            files.forEach {
                // Runs when the service dies unexpectedly; unfinished files are cancelled through
                // the binder, if one was ever connected.
                if (it.uploadInfo.state < OptionsUploadService.STATUS_ERROR) {
                    binder?.cancel(it)
                }
            }
        }
    }

    /**
     * Set in subscribe and cleared in unSubscribe, so it is non-null only between those calls.
     */
    private var statusHandler: OptionsUploadService.StatusHandler? = null

    //订阅
    fun subscribe() {

        // Created before binding so it already exists when onServiceConnected calls
        // resetStatusHandler.
        statusHandler = StaticStatusHandler(view, files, uploadCount)
        view.getActivityInstance().bindService(Intent((view.getActivityInstance()), OptionsUploadService::class.java), connection, Context.BIND_AUTO_CREATE)

    }

    //解除订阅
    fun unSubscribe() {
        cop.dispose()
        // Android throws IllegalArgumentException when unbinding a connection that was never
        // bound, so this needs subscribe to have run first.
        view.getActivityInstance().unbindService(connection)
        statusHandler = null
    }

    fun resetStatusHandler() {
        // Does nothing unless both the handler and the binder are set.
        statusHandler?.let { binder?.setStatusHandler(it) }
    }

    /**
     * 文件上传
     */
    fun onUploadFile(files: ArrayList<FileBean>?, bizId: String? = null, projectId: String? = null, uploadType: Int = FILE_TYPE_PROJECT_FILE_CENTER) {
        // A null list does nothing; each file gets its own token request and subscriber, so three
        // files give three requests and three loading-view calls.
        files?.run {
            this.forEach { file ->

                view.showLoadingView(true)
                val subscriber = object : DisposableSubscriberAdapter<UploadCallbackBean>(null, false) {
                    override fun onNext(t: UploadCallbackBean) {

                        file.fileId = t.fileId
                        // The token's uniqueId serves as both the file id and the storage object
                        // key.
                        file.id = t.uniqueId
                        file.uploadInfo.objectKey = t.uniqueId

                        var callbackUrl: String? = null
                        var callbackBody: String? = null
                        // The callback is Base64 text holding JSON with callbackUrl and
                        // callbackBody; if either key is missing or the JSON is invalid, the
                        // JSONException branch fails this file and returns before the upload
                        // starts.
                        val token = Base64.decode(t.callback, Base64.DEFAULT)
                        try {

                            val obj = JSONObject(token.toString(Charsets.UTF_8))
                            callbackUrl = obj.getString("callbackUrl")
                            callbackBody = obj.getString("callbackBody")
                            try {
                                // For a decoded body a=1&other={"FileID":"f9"}, the pair with key
                                // other is parsed as JSON and f9 replaces fileId; any error here
                                // is only printed, so the fileId from the token stays.
                                val body = URLDecoder.decode(callbackBody, "UTF-8");
                                val params = body.split("&")
                                params.forEach { item ->
                                    val kv = item.split("=")
                                    if (kv[0] == "other") {
                                        val t = JSONObject(kv[1])
                                        val fileId = t.getString("FileID")
                                        if (!fileId.isNullOrEmpty()) {
                                            file.fileId = fileId
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            view.onFileUploadFail(file)
                            view.showLoadingView(false)
                            return
                        }

                        file.uploadInfo.callbackUrl = callbackUrl
                        file.uploadInfo.callbackBody = callbackBody
                        file.uploadInfo.host = t.host

                        // Counted only after parsing succeeds, immediately before the binder
                        // starts the file.
                        uploadCount.incrementAndGet()

                        binder?.start(file)

                        view.showLoadingView(false)

                    }

                    // Runs once RetryFilterFun stops retrying; shows the error message, or a
                    // fallback naming the file, and marks this file failed.
                    override fun onError(t: Throwable?) {
                        super.onError(t)
                        ToastUtils.showToast(t?.message ?: "文件${file.name}上传失败，请重试")

                        view.onFileUploadFail(file)
                        view.showLoadingView(false)
                    }
                }

                // bizId and projectId go into the map even when null.
                val body = hashMapOf(
                        Pair("bizId", bizId),
                        Pair("fileName", file.name),
                        Pair("projectId", projectId),
                        Pair("uploadType", uploadType)
                )

                // The response passes through RetryFilterFun, HttpBodyFun and ApiRequestWrapFun,
                // and each null field is replaced by an empty string before SchedulersTransformer
                // applies.
                this@UploadFilePresenter.coopProjectService.getFileUploadToken(
                        body
                ).retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ApiRequestWrapFun())
                        .map { it ->
                            UploadCallbackBean(
                                    it.uploadUrl ?: "",
                                    it.callBack ?: "",
                                    it.uniqueId ?: "",
                                    accessId = it.accessId ?: "",
                                    policy = it.policy ?: "",
                                    signature = it.signature ?: ""

                            )
                        }
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)

                cop.add(subscriber)

            }
        }
    }

    fun cancelTask(fileId: String?) {
        // Does nothing when the service is not connected.
        binder?.cancelById(fileId)
    }
}

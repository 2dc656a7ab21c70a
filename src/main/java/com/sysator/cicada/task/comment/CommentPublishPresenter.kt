/*
 * Drives the comment screen. It turns picked local file paths into FileBeans, asks the module for
 * upload callback data for each one, and passes ready beans to the view to upload. Each callback
 * carries a Base64 JSON payload; its callbackUrl and callbackBody are copied into the bean's
 * uploadInfo. Any failure marks the bean STATUS_ERROR. Publishing forwards the text, mentions and
 * file ids to the module and reports one Boolean back to the view.
 */
package com.sysator.cicada.task.comment

import android.util.Base64
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.task.upload.OptionsUploadService
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.Random

class CommentPublishPresenter(view: CommentPublishContract.View, module: CommentPublishContract.Module, private val taskId: String, private val projectId: String) : BasePresenterImpl<CommentPublishContract.View, CommentPublishContract.Module>(view, module), CommentPublishContract.Presenter {
    override fun subscribe() {
    }

    override fun onUploadOptions(pictures: ArrayList<String>) {
        // Each path becomes a bean with type "2000" and a size holding the string form of
        // File.length(). The options adapter later parses that size back to a Long.
        val beans = ArrayList<FileBean>(pictures.size)
        pictures.forEach {
            val file = File(it)
            beans.add(FileBean(name = file.name, path = file.absolutePath, type = "2000", size = file.length().toString(), localPath = file.absolutePath))
        }
        beans.forEach { bean ->
            module.getCallback(projectId, taskId, bean.name, bean.isOfficeOnline, object : DisposableSubscriberAdapter<UploadCallbackBean>(view) {
                override fun onNext(pair: UploadCallbackBean) {
                    // The server's uniqueId serves both as the bean id and as the upload's
                    // objectKey.
                    bean.fileId = pair.fileId
                    bean.id = pair.uniqueId
                    bean.uploadInfo.objectKey = pair.uniqueId
                    bean.uploadInfo.host = pair.host
                    var callback: String? = null
                    var callbackBody: String? = null
                    try {
                        // The callback is Base64-encoded JSON. A missing key reports failure and
                        // handleUploadFile is not called.
                        val json = String(Base64.decode(pair.callback, Base64.DEFAULT))
                        val jsonObj = JSONObject(json)
                        callback = jsonObj.getString("callbackUrl")
                        try {
                            callbackBody = jsonObj.getString("callbackBody")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            bean.uploadInfo.state = OptionsUploadService.STATUS_ERROR
                            view.showUploadFailed(bean)
                            return
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        bean.uploadInfo.state = OptionsUploadService.STATUS_ERROR
                        view.showUploadFailed(bean)
                        return
                    }
                    // Both values are stored only after both keys have been read, so a failed
                    // parse leaves the callback fields in uploadInfo unchanged.
                    bean.uploadInfo.callbackUrl = callback
                    bean.uploadInfo.callbackBody = callbackBody
                    view.handleUploadFile(bean)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    // This is the state the adapter draws as failed.
                    bean.uploadInfo.state = OptionsUploadService.STATUS_ERROR
                    view.showUploadFailed(bean)

                }
            })
        }
    }

    override fun onPublishComment(content: CharSequence, at: ArrayList<String>, files: ArrayList<String>) {
        // The module de-duplicates the mention list passed here in place.
        module.publishComment(taskId, content, at, files, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(complete: Boolean) {
                view.showPublishComplete(complete)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // An error is reported as false, through the same call a false response uses, so
                // the view handles both cases alike.
                view.showPublishComplete(false)
            }
        })
    }

    private val random by lazy { Random() }
}

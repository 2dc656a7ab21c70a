/*
 * Routes a file to a preview screen by its kind. Documents fetch a preview address from the server
 * and open it in a web view. Images open the image viewer directly. OCR files open a web preview
 * only after the server reports status 7. The network paths retry through RetryFilterFun, unwrap
 * the response body, then switch threads through SchedulersTransformer before the subscriber
 * touches the UI. The kind checks run in order (document, image, OCR), so a file matching more
 * than one takes the first branch, and any other kind only shows a toast.
 */
package com.sysator.cicada.utils

import androidx.appcompat.app.AppCompatActivity
import com.sysator.cicada.LoadingDialog
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.NobodyConverterFactory
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.ocrPreview
import com.sysator.cicada.service.ProjectService
import io.reactivex.subscribers.DisposableSubscriber
import org.json.JSONObject

object FileOpenUtils {


    /**
     * 打开文件
     *
     * 图片文件在 images 为空时只预览当前文件
     */
    fun openFile(file: OptionFile, context: AppCompatActivity, images: ArrayList<OptionFile>? = null, openIndex: Int = 0) {
        if (file.isDocument()) {
            val dialog = LoadingDialog(context)
            val service = NetRequestFactory.createCooperateProjectService()
            // If fileId is null, `?: return` exits openFile silently, and the dialog created above
            // is never shown.
            service.getFilePreviewUrl(file.fileId ?: return).retryWhen(RetryFilterFun())
                    .map { HttpBodyFun<ApiResponse<String>>().apply(it) }.map { ApiRequestWrapFun<String>().apply(it) }
                    .compose(SchedulersTransformer())
                    .subscribe(object : DisposableSubscriber<String>() {
                        // onStart runs when subscribe is called, so the dialog appears before any
                        // result arrives; onError and onComplete each dismiss it.
                        override fun onStart() {
                            super.onStart()
                            dialog.show()
                        }

                        // A null address opens nothing. The last argument marks a pdf by a
                        // case-insensitive extension check and is false when fileExt is null.
                        override fun onNext(t: String?) {
                            t?.apply {
                                context.startActivity(WebViewActivity.open(context, file.showName, this, false, file.fileExt?.endsWith("pdf", true)
                                        ?: false))
                            }
                        }

                        override fun onError(t: Throwable?) {
                            ToastUtils.showToast("获取地址失败")
                            dialog.dismiss()
                        }

                        override fun onComplete() {
                            dialog.dismiss()
                        }

                    })
        } else if (file.isImage()) {
            // With images null the viewer gets a one-item list built from file, but openIndex is
            // still passed unchanged, so only 0 points inside that list. Otherwise every entry of
            // images is mapped in order.
            context.startActivity(ImagePreviewActivity.open(context, if (images == null) arrayListOf(Picture(uri = file.imageUrl, name = file.showName, id = file.fileId))
            else images.map { Picture(uri = it.imageUrl, name = it.showName, id = it.fileId) }.toCollection(ArrayList(images.size)),
                    openIndex))
        } else if (file.isOCR()) {
            // The body is read as raw JSON and its "status" integer extracted; bad JSON or a
            // missing key throws inside map and lands in onError.
            ServiceFactory.create(ProjectService::class.java).checkOCRStatus(file.fileId ?: return).retryWhen(RetryFilterFun()).map {
                HttpBodyFun<NobodyConverterFactory.NoBodyEntity>()
                        .apply(it)
            }.map { JSONObject(it.json).getInt("status") }
                    .compose(SchedulersTransformer())
                    .subscribe(object :DisposableSubscriber<Int>(){
                        override fun onNext(t: Int?) {
                            // Parsed as (t ?: -1) == 7, so a null status counts as not ready.
                            if (t?:-1==7){
                                context.startActivity(WebViewActivity.open(context, file.showName,
                                        ocrPreview(file.fileId ?: "")))
                            } else
                                ToastUtils.showToast("文件正在识别中")
                        }

                        // Network and parse failures show the same still-recognising message as a
                        // status other than 7.
                        override fun onError(t: Throwable?) {
                            ToastUtils.showToast("文件正在识别中")
                        }

                        override fun onComplete() {
                        }
                    })
        } else ToastUtils.showToast("暂不支持预览该文件")
    }
}

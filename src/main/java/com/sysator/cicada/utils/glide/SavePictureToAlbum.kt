/*
 * Saves a bundled drawable resource or a network image to Constant.SAVE_PATH_DIR as a timestamped
 * PNG, after PermissionHelper grants storage access. The drawable is decoded on the calling
 * thread, or Glide starts fetching the URL as a file. An RxJava chain then writes the bitmap or
 * waits for Glide on an io thread. Back on the main thread it copies network files into place,
 * asks the media scanner to index the file and shows a toast.
 */
package com.sysator.cicada.utils.glide

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.sysator.cicada.R
import com.sysator.cicada.base.Constant
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

import org.joda.time.DateTime

class SavePictureToAlbum {

    /**
     * A local image needs mipmapId and a network image needs a non-empty url; otherwise a toast is
     * shown and no permission is requested.
     */
    fun saveLocalUrlToAlbum(context: FragmentActivity, isLocalImage: Boolean, saveLocalName: String, url: String? = null, mipmapId: Int? = null) {
        //为本地云掌柜图片，但是并没有传入图片ID或者网络图片并没有传入url时解析失败
        if ((isLocalImage && (mipmapId == null)) || (!isLocalImage && url.isNullOrEmpty())) {
            ToastUtils.showToast(context.getString(R.string.loading_please_waite))
            return
        }
        PermissionHelper.request(context, object : PermissionHelper.PermissionCallback {
                // Assigned only in the network branch, and read in map only when isLocalImage is
                // false, so it is always set before use.
                private lateinit var load: FutureTarget<File>
                private var bitMap: Bitmap? = null
                override fun onSuccess() {
                    // For saveLocalName "qr" the name is "qr", fourteen timestamp digits, then
                    // ".png"; two saves within the same second map to one file.
                    val saveFile = File(Constant.SAVE_PATH_DIR, saveLocalName + DateTime.now().toString("yyyyMMddHHmmss") + ".png")
                    if (isLocalImage) {
                        bitMap = BitmapFactory.decodeResource(context.resources, mipmapId!!)
                    } else {
                        // submit() starts the download without blocking; isLocalImage is false
                        // here, so the url is what gets loaded.
                        load = Glide.with(context).asFile().load(if (isLocalImage) mipmapId else url).submit()
                    }

                    // The single dummy item makes map run exactly once on an io thread.
                    Observable.just({})
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map {
                            return@map if (isLocalImage) {
                                //只有文件不存在时才写入位图，已存在则直接使用该文件
                                if (!saveFile.exists()) {
                                    if (saveFile.createNewFile()) {
                                        val outputStream = FileOutputStream(saveFile)
                                        bitMap?.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                                        outputStream.flush()
                                        outputStream.close()
                                        // Pixel memory is freed right after the write, and the
                                        // reference is cleared so it cannot be reused.
                                        bitMap?.recycle()
                                        bitMap = null
                                    }
                                }
                                saveFile
                            } else {
                                // Blocks the io thread until Glide finishes and returns its cached
                                // file, which the subscriber later copies to saveFile.
                                load.get()
                            }
                    }
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError {
                            ToastUtils.showToast(context.getString(
                                if (it is FileNotFoundException) {
                                    R.string.url_error_please_contact_administor
                                } else {
                                    R.string.load_failed
                                }
                            ))
                    }
                        .subscribe({
                            try{
                                // A missing result ends the save with no toast.
                                if (!it.exists()) return@subscribe
                                if (!isLocalImage && it.exists()) {
                                    //这里是保存网络图片的逻辑
                                    val finalSaveFile = it.copyTo(saveFile, true)
                                    if (!finalSaveFile.exists()) {
                                        return@subscribe
                                    }
                                }
                                // The scan broadcast lets gallery apps see the new file.
                                val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                scannerIntent.data = Uri.fromFile(saveFile)
                                context.sendBroadcast(scannerIntent)
                                ToastUtils.showToast(context.getString(R.string.save_qr_code_album_success), true)
                            } catch (e: Exception){
                                e.printStackTrace()
                            }
                        }, { it.printStackTrace() })
                }

            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

}

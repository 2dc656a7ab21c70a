/*
 * Renders a View into a PNG with rounded corners, inset by a margin, and returns a Uri for the
 * written file. Uri creation switches between a FileProvider content Uri and a plain file Uri by
 * API level. The File overload of scan walks directories recursively and sends each regular file's
 * path to the vararg String overload. The two key functions hash fixed inputs with SHA-256 and
 * return a hex string ending in ".0", or null on failure.
 */
package com.sysator.cicada.tools.calculator

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import android.os.Build
import android.view.View

import androidx.core.content.FileProvider

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.signature.EmptySignature
import com.bumptech.glide.util.Util
import com.sysator.cicada.utils.WindowUtils

import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Executors

/**
 * 截取View生成圆角图片并保存到文件
 *
 * @param view 要截取的View
 * @param file 保存图片的文件
 * @return 返回文件的uri
 */
fun genScreenSnapShot(view:View, file: File): Uri {
    // A missing file is created with its parent folders; an existing file is overwritten when the
    // PNG is written.
    if (!file.exists()) {
        file.parentFile.mkdirs()
        file.createNewFile()
    }
    var context = view.context

    // For example, if dip2Px(10F) gives 30 on a 300x200 view, the mask is 240 wide (300-60) and
    // 125 tall (200-75), drawn at (30,30), which leaves a 45 px bottom margin.
    val SHADOW_SIZE = WindowUtils.dip2Px(10F).toFloat()
    val RADIUS_SIZE = WindowUtils.dip2Px(8F).toFloat()

    val createSrcBitmap = {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val srcCanvas = Canvas(bitmap)
        view.draw(srcCanvas)
        bitmap
    }

    val createMaskBitmap = {
        val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint.style = Paint.Style.FILL
        maskPaint.color = Color.RED
        val w = view.width - SHADOW_SIZE.toInt() * 2
        val h = view.height - (SHADOW_SIZE * 2.5).toInt()
        val bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888)
        val srcCanvas = Canvas(bitmap)
        srcCanvas.drawRoundRect(0F, 0F, w.toFloat(), h.toFloat(), RADIUS_SIZE, RADIUS_SIZE, maskPaint)
        bitmap
    }

    // The mask must be drawn first, because SRC_IN keeps view pixels only where the mask is opaque
    // and leaves the rest transparent. The xfermode is cleared afterwards.
    val genSrcInBitmap = {
        val drawPain = Paint(Paint.ANTI_ALIAS_FLAG)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val srcCanvas = Canvas(bitmap)
        srcCanvas.drawBitmap(createMaskBitmap(), SHADOW_SIZE, SHADOW_SIZE, drawPain)
        drawPain.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        srcCanvas.drawBitmap(createSrcBitmap(), 0F, 0F, drawPain)
        drawPain.xfermode = null
        bitmap
    }

    // getUriForFile runs on the calling thread as an argument before submit. get() blocks until
    // the PNG is written, and failures surface as ExecutionException.
    var es = Executors.newSingleThreadExecutor()
    try {
        return es.submit(Runnable {
            FileOutputStream(file).use { genSrcInBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }, getUriForFile(context, file)).get()
    } finally {
        // Shutting down in finally lets the worker thread end even when get() throws.
        es.shutdown()
    }
}

/**
 * 获取Uri（兼容7.0以下Uri获取方式）
 *
 * @param context 上下文
 * @param file 获取uri的文件
 * @return 返回获取的uri
 */
fun getUriForFile(context: Context, file: File): Uri {
    // VERSION_CODES.N is API 24. The authority string must match a FileProvider declared in the
    // manifest.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(context, "com.sysator.cicada.fileProvider",file)//通过FileProvider创建一个content类型的Uri（android 7.0需要这样的方法跨应用访问）
    } else {
         Uri.fromFile(file)
    }
}

/**
 * Both getUriForFile functions compile to a static method taking (Context, File), so the JVM name
 * must differ.
 */
@JvmName("getUriForFileExt")
fun Context.getUriForFile(file: File): Uri = getUriForFile(this, file)


/**
 * A missing path is ignored, a null listFiles result is skipped, and any exception is swallowed,
 * so a scan can stop early without notice.
 */
fun scan(context :Activity,file: File){
    try {
        if(!file.exists()){
            return
        }
        if(file.isDirectory){
            file.listFiles()?.also {
                for (singleFile in it) {
                    scan(context, singleFile)
                }
            }
            return
        }
        scan(context,file.absolutePath)
    }catch (e:Exception){ }
}

/**
 * Any exception, including one from GlideUrl, returns null.
 */
fun getGlide4_SafeKey(url:String):String? {
    return try {
        val messageDigest : MessageDigest =  MessageDigest.getInstance("SHA-256");
        EmptySignature.obtain().updateDiskCacheKey(messageDigest)
        GlideUrl(url).updateDiskCacheKey(messageDigest)
        Util.sha256BytesToHex(messageDigest.digest()) + ".0"
    } catch (e: Exception) {
        null
    }
}

fun getGlide3_SafeKey(url:String,width:Int,height:Int) : String? {
    // Width and height are written as two big-endian ints. For example, 100 and 50 give 00 00 00
    // 64 00 00 00 32.
    val b = ByteBuffer.allocate(8).putInt(width).putInt(height).array()
    try {
        // The order of the updates decides the hash, so reordering any step changes the key.
        val messageDigest : MessageDigest =  MessageDigest.getInstance("SHA-256");
        EmptySignature.obtain().updateDiskCacheKey(messageDigest)
        messageDigest.update(url.toByteArray(Charset.forName("UTF-8")))
        messageDigest.update(b)
        messageDigest.update("".toByteArray(Charset.forName("UTF-8")))
        //ImageVideoBitmapDecoder
        messageDigest.update("ImageVideoBitmapDecoder.com.bumptech.glide.load.resource.bitmap".toByteArray(Charset.forName("UTF-8")))
        //FitCenter
        messageDigest.update("FitCenter.com.bumptech.glide.load.resource.bitmap".toByteArray(Charset.forName("UTF-8")))
        //BitmapEncoder
        messageDigest.update("BitmapEncoder.com.bumptech.glide.load.resource.bitmap".toByteArray(Charset.forName("UTF-8")))
        messageDigest.update("".toByteArray(Charset.forName("UTF-8")))
        return  Util.sha256BytesToHex(messageDigest.digest()) + ".0"
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
        return  null
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        return  null
    }
}

/**
 * A single String path from the File overload resolves here.
 */
fun scan(context :Activity,vararg file:String){
    val scanner = ScannerWithOutCallback(context,file.toList())
    scanner.scan()
}
